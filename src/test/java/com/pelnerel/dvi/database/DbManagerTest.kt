package com.pelnerel.dvi.database

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.pelnerel.dvi.database.entity.InspectionForm
import com.pelnerel.dvi.database.entity.InspectionPages
import com.pelnerel.dvi.database.entity.VehicleType
import com.pelnerel.dvi.database.entity.Vehicles
import com.pelnerel.dvi.database.entity.assessment.Assessment
import com.pelnerel.dvi.database.entity.assessment.TripSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The data rules the trip screen, form lookup and XML import/export rest on, through the shared
 * database and the DAOs as the app calls them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DbManagerTest {

    private lateinit var db: DbManager

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        DbManager.setDbInstance(null)
        context.deleteDatabase("DVI_Database")
        db = DbManager.getRoomDbInstance(context)!!
    }

    @After
    fun tearDown() {
        db.close()
        DbManager.setDbInstance(null)
    }

    private fun insertForm(formId: String, vehicleType: Int): Int =
        db.formDao().insert(
            InspectionForm(name = "Form $formId", form_id = formId, vehicle_type = vehicleType,
                version = 1.0f, report = "PDF", department = "Fleet", isActive = true)
        ).toInt()

    @Test
    fun formWithSeveralPagesGivesACardPerPage() {
        val formIndex = insertForm("F-1", 2)
        val otherForm = insertForm("F-2", 3)
        // Page ids are shared between forms, as convertDocumentToForm stores them
        listOf("1" to "Exterior", "2" to "Interior", "3" to "Engine").forEach { (pageId, name) ->
            db.pagesDao().insert(InspectionPages(page_name = name, page_id = pageId,
                inspection_form_id = formIndex.toString()))
        }
        db.pagesDao().insert(InspectionPages(page_name = "Other", page_id = "1",
            inspection_form_id = otherForm.toString()))

        // setCards lists the form's pages by the form_index it keeps in preferences
        val cards = db.formDetailsDao().getFormPages(formIndex)
        assertEquals(listOf("Exterior", "Interior", "Engine"), cards.map { it.page_name })
        // XMLCreator exports the same pages, looked up by the form's row id
        assertEquals(cards, db.pagesDao().getAllDetails(formIndex))

        // A card shows the issue count written to its page's session after the events
        val page = cards[1].id!!
        val sessionId = db.tripSessionDao().insert(
            TripSession(null, 5, "Ann-42", "7", "01/Jan/2024 08:00:00", "", "100", "",
                page, 0, "", "")
        ).toInt()
        db.tripSessionDao().updateSession(3, sessionId)
        assertEquals(3, db.tripSessionDao().getSessionsByPageId(5, page).issuesCount)
    }

    @Test
    fun formIsFoundByItsVehiclesType() {
        db.vehicleTypeDao().insertAll(listOf(VehicleType(0, "7", "Bus", 1, null),
            VehicleType(0, "8", "Van", 1, null)))
        db.vehicleDao().insertAll(listOf(Vehicles(0, "7", "V-100", "T12", "T12,Bus", 1, null),
            Vehicles(0, "8", "V-200", "T13", "T13,Van", 1, null)))
        insertForm("F-BUS", 7)
        insertForm("F-VAN", 8)

        // PreInspectionActivity.findFormDetails and CommonFun.setUpdateFormDetails
        val typeId = db.vehicleDao().findVehicleTypeId("V-200")
        assertEquals("8", typeId)
        assertEquals("F-VAN", db.formDao().getFormId(typeId!!.toInt()).form_id)
        assertEquals(listOf("Bus", "Van"), db.vehicleTypeDao().getAllVehicleType().map { it.typeName })
    }

    @Test
    fun assessmentIsFoundByStartTimeAndVehicle() {
        val startTime = "01/Jan/2024 08:00:00"
        val id = db.assessmentDao().insert(
            Assessment(null, "4", "V-100", "01/01/2024", startTime, "STARTED",
                "PENDING_SUBMISSION", "")
        ).toInt()
        db.assessmentDao().insert(
            Assessment(null, "4", "V-200", "01/01/2024", "01/Jan/2024 09:30:00", "STARTED",
                "PENDING_SUBMISSION", "")
        )

        // InspectionTripActivity.getXMLData matches the server's start time and vehicle
        assertEquals(listOf(id), db.assessmentDao().checkAssessmentExists(startTime, "V-100").map { it.id })
        assertTrue(db.assessmentDao().checkAssessmentExists(startTime, "V-200").isEmpty())
        assertTrue(db.assessmentDao().checkAssessmentExists("4", "V-100").isEmpty())
        // ...and falls back to today's assessment of the vehicle
        assertEquals(listOf(id), db.assessmentDao().checkAssessmentForToday("01/01/2024", "V-100").map { it.id })
    }
}
