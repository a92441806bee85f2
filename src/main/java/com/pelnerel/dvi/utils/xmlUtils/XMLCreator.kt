/*
 * Builds a VigilForm XML report for one inspection assessment by reading its form, pages, question
 * categories, questions, styles, options, sessions, events and attachments through Room DAOs and
 * writing them to a stream in a single forward pass. Each start tag is closed in strict nesting
 * order, so the sections appear as AssessmentForm, RecordingDetails, DriveDetails and then
 * EventGroups. getOptions and getQuestionStyle walk each page's categories and questions to
 * collect the options and styles that the InputStyles section needs. The database handle and
 * preferences are kept on the singleton and replaced on every export call. The singleton fields
 * must therefore be set by exportAssessmentToXmlStream before anything reads them.
 */
package com.pelnerel.dvi.utils.xmlUtils

import android.content.Context
import android.content.SharedPreferences
import android.database.SQLException
import android.provider.Settings

import com.pelnerel.dvi.InspectionActivity
import com.pelnerel.dvi.InspectionTripActivity
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.database.entity.Options
import com.pelnerel.dvi.database.entity.QuestionStyle
import com.pelnerel.dvi.database.entity.assessment.Events
import com.pelnerel.dvi.utils.AssessmentData
import com.pelnerel.dvi.utils.CommonFun
import com.pelnerel.dvi.utils.xmlUtils.services.SubmitExportService

import java.io.OutputStream
import java.nio.charset.Charset
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

import org.xmlpull.v1.XmlPullParserFactory

object XMLCreator {
    /**
     * Generated once, when the object is first initialised, so every caller of uuid in the same
     * process gets the same value.
     */
    val mUid: UUID = UUID.randomUUID()
    /**
     * Stays null until the first export, which sets it again on every call; the export code
     * dereferences it with !!.
     */
    var mDatabaseHelper: DbManager? = null
    /**
     * Reading this before exportAssessmentToXmlStream has run throws
     * UninitializedPropertyAccessException, because the export is the only place it is assigned.
     */
    lateinit var mPreferences: SharedPreferences

    val uuid: UUID
        get() = mUid

    /**
     * Writes [assessment] with its form definition, sessions and events as VigilForm XML to [outputStream].
     */
    @Throws(Exception::class)
    fun exportAssessmentToXmlStream(
        mContext: Context,
        mPrefs: SharedPreferences,
        mSubmitType: SubmitExportService.SubmitType,
        outputStream: OutputStream?,
        assessment: AssessmentData, exportMode: Boolean
    ) {
        println("EXPORT MODE $exportMode")
        mPreferences = mPrefs
        // If getRoomDbInstance returns null, !! makes the export fail at once with a
        // NullPointerException, before any XML is written.
        mDatabaseHelper = DbManager.getRoomDbInstance(mContext)!!
        val df = SimpleDateFormat("dd/MM/yyyy", Locale.US)
        // These two lists gather items from all pages during the Pages loop, and the InputStyles
        // section reads them afterwards, so that loop must run first.
        val optionList = mutableListOf<Options>()
        val styleList = mutableListOf<QuestionStyle>()
        val factory = XmlPullParserFactory.newInstance()
        val serializer = factory.newSerializer()
        serializer.setOutput(outputStream, Charset.defaultCharset().name())
        serializer.startDocument(null, null)
        // This root element is closed only at the end of the method, so every nested start tag
        // below must be matched before that point.
        serializer.startTag(null, "VigilForm")
        val id = assessment.id
        val formId = assessment.formId
        val form = mDatabaseHelper!!.formDao().getFormById(formId)
        val allDetails = mDatabaseHelper!!.pagesDao().getAllDetails(formId)

        serializer.startTag(null, "AssessmentForm")
        // "#0.0" always prints one decimal with a dot, for example 3 becomes "3.0" and 12.34
        // becomes "12.3".
        serializer.attribute(
            null,
            "version",
            DecimalFormat("#0.0", DecimalFormatSymbols(Locale.US)).format(form.version.toFloat())
        )
        // The version text is fixed and built by concatenation, so the attribute is always "1.9
        // DVI 16".
        serializer.attribute(null, "appVersion", "1.9 DVI" + " " + 16)
        serializer.attribute(null, "deviceTracking", "false")
        serializer.attribute(null, "defaultOutput", form.report)
        serializer.attribute(null, "Department", form.department)
        serializer.attribute(null, "DVIWorkflowEnabled", "True")
        // A null vehicle_type falls back to the literal "2".
        serializer.attribute(null, "VehicleTypeId", form.vehicle_type?.toString() ?: "2")
        serializer.startTag(null, "AssessmentFormID")
        serializer.text(form.form_id)
        serializer.endTag(null, "AssessmentFormID")
        serializer.startTag(null, "Title")
        serializer.text(form.name)
        serializer.endTag(null, "Title")
        // If no vehicle_id is stored, the "" default is used and the VehicleId element is written
        // empty.
        val vehicleID = mPreferences.getString("vehicle_id", "")
        serializer.startTag(null, "VehicleId")
        serializer.text(vehicleID)
        serializer.endTag(null, "VehicleId")
        serializer.startTag(null, "Pages")
        optionList.clear()
        // Besides writing one Page element with the page_id attribute and page_name text, each
        // pass adds that page's options and styles to the shared lists; page.id and page_name must
        // be non-null.
        for (pages in allDetails) {
            optionList.addAll(getOptions(pages.id!!, mDatabaseHelper!!))
            styleList.addAll(getQuestionStyle(pages.id!!, mDatabaseHelper!!))
            serializer.startTag(null, "Page")
            serializer.attribute(null, "pageID", pages.page_id)
            serializer.attribute(null, "isCoreSkill", "False")
            serializer.text(pages.page_name!!)
            serializer.endTag(null, "Page")
        }
        serializer.endTag(null, "Pages")
        serializer.startTag(null, "InputStyles")
        // distinct() compares styles with equals, so a style that several pages share produces a
        // single InputStyle element.
        for (style in styleList.distinct()) {
            serializer.startTag(null, "InputStyle")
            serializer.attribute(null, "styleId", style.styleId)
            serializer.attribute(null, "styleType", style.styleType)
            serializer.attribute(null, "defaultOption", "0")
            serializer.attribute(null, "styleArguments", "")
            serializer.attribute(null, "styleLegend", "")
            // Options are matched on the style's row id, while the InputStyle element carries
            // style.styleId. distinct() drops options that were collected more than once across
            // pages.
            val styleOptions = optionList.filter { it.style_id == style.id }.distinct()
            for (options in styleOptions) {
                serializer.startTag(null, "InputOption")
                serializer.attribute(null, "optionId", options.option_id)
                serializer.attribute(null, "optionName", options.option)
                serializer.attribute(null, "optionValue", options.option_value.toString())
                serializer.attribute(null, "scoringValue", "0")
                serializer.attribute(null, "optionLegend", "")
                serializer.attribute(null, "gradeId", "")
                serializer.endTag(null, "InputOption")
            }
            serializer.endTag(null, "InputStyle")

        }
        serializer.endTag(null, "InputStyles")
        serializer.endTag(null, "AssessmentForm")
        serializer.startTag(null, "RecordingDetails")
        serializer.startTag(null, "LoggerID")
        // A non-empty AssessmentData.uniqueId takes priority, and the device-based getLoggerId
        // value is used only as a fallback.
        if (AssessmentData.uniqueId.isNotEmpty()) {
            serializer.text(AssessmentData.uniqueId)
        } else {
            serializer.text(getLoggerId(mContext))
        }
        serializer.endTag(null, "LoggerID")
        serializer.startTag(null, "TimeZone")
        // getOffset returns milliseconds for the current instant, including any daylight saving,
        // and integer division turns that into minutes. For example, 19800000 ms gives 330 and
        // -18000000 ms gives -300.
        serializer.text(((TimeZone.getDefault().getOffset(Date().time)) / 60000).toString())
        serializer.endTag(null, "TimeZone")
        serializer.startTag(null, "StartTime")
        // StartTime is copied exactly as stored. EndTime is the moment of export, formatted with
        // the "dd/MMM/yyyy HH:mm:ss" pattern.
        serializer.text(assessment.startDate)
        serializer.endTag(null, "StartTime")
        serializer.startTag(null, "EndTime")
        serializer.text(CommonFun.dateFormatter("dd/MMM/yyyy HH:mm:ss", Date()))
        serializer.endTag(null, "EndTime")
        serializer.startTag(null, "Sessions")
        // This list is loaded once and used twice: here to write Session elements, and later to
        // find each page's sessions for the event lookup.
        val allSessionsByAssessmentId =
            mDatabaseHelper!!.tripSessionDao().getAllSessionsByAssessmentId(assessment.id)
        for (session in allSessionsByAssessmentId) {
            // session.pageId holds the page row id, which the event loop compares with pages.id.
            // This lookup turns it into the value written as the PageId attribute.
            val pageID = mDatabaseHelper!!.pagesDao().getPageByPageID(session.pageId)
            serializer.startTag(null, "Session")
            serializer.attribute(null, "ID", session.id.toString())
            serializer.attribute(null, "PageId", pageID)
            serializer.attribute(null, "StartMileage", session.startMileage)
            serializer.attribute(null, "EndMileage", session.endMileage)
            serializer.attribute(null, "StartTime", session.startDateTime)
            serializer.attribute(null, "EndTime", session.endDateTime)
            serializer.attribute(null, "InstructorId", session.user_pid)
            // user_nameId holds "<name>-<personal number>"; the name may itself hold hyphens, so
            // the last one splits them, and a value without one has no personal number.
            val user = session.user_nameId!!
            serializer.attribute(null, "InstructorPno", user.substringAfterLast("-", ""))
            serializer.attribute(null, "InstructorName", user.substringBeforeLast("-"))
            // Only the session that matches InspectionTripActivity.currentSession takes its
            // signature key from InspectionActivity.signatureAWSKey. Every other session uses its
            // stored signature.
            if (session.id == InspectionTripActivity.currentSession.id) {
                serializer.attribute(null, "SignatureId", InspectionActivity.signatureAWSKey)
            } else {
                serializer.attribute(null, "SignatureId", session.signature)
            }
            serializer.attribute(null, "Comments", session.comments)
            serializer.endTag(null, "Session")
        }
        serializer.endTag(null, "Sessions")
        serializer.endTag(null, "RecordingDetails")
        serializer.startTag(null, "DriveDetails")


        val details = assessment.details
        // Each assessment detail becomes one Field element, whose page is always "0" and
        // autoPopulate always "Never".
        for (driveDetails in details) {
            serializer.startTag(null, "Field")
            serializer.attribute(null, "input", driveDetails.input_type)
            serializer.attribute(null, "autoPopulate", "Never")
            serializer.attribute(null, "page", "0")
            serializer.attribute(null, "label", driveDetails.label)
            serializer.attribute(null, "type", driveDetails.detailId)
            serializer.text(driveDetails.value)
            serializer.endTag(null, "Field")
        }
        serializer.endTag(null, "DriveDetails")
        serializer.startTag(null, "EventGroups")
        // groupId is never reset, so groupID values are unique across all pages. catId restarts
        // for each category, so two categories holding 3 and 2 questions give groupIDs 0 and 1,
        // with typeIDs 0,1,2 and 0,1.
        var groupId = 0
        for (pages in allDetails) {
            val allCategoriesOfPage =
                mDatabaseHelper!!.questionCategoryDao().getAllCategoriesOfPage(pages.id!!)
            for (category in allCategoriesOfPage) {
                serializer.startTag(null, "EventGroup")
                serializer.attribute(null, "group_name_id", category.category_id)
                serializer.attribute(null, "groupID", groupId++.toString())
                serializer.attribute(null, "page", pages.page_id)
                serializer.startTag(null, "GroupName")
                serializer.text(category.category_name)
                serializer.endTag(null, "GroupName")
                serializer.startTag(null, "EventTypes")

                val categoryQuestions = mDatabaseHelper!!.questionsDao()
                    .getAllQuestionsByCategory(category.id!!)
                var catId=0
                for (questions in categoryQuestions) {
                    // This is the same lookup that getQuestionStyle runs, so the styleId written
                    // as inputStyle matches an InputStyle element written earlier.
                    val lastStyle =
                        mDatabaseHelper!!.questionStyleDao().getLastStyle(questions.style_id!!)
                    serializer.startTag(null, "EventType")
                    serializer.attribute(null, "mandatory", questions.mandatory.toString())
                    serializer.attribute(null, "et_name_id", questions.question_id)
                    serializer.attribute(null, "typeID", catId++.toString())
                    serializer.attribute(null, "inputStyle", lastStyle.styleId)
                    serializer.attribute(null, "textBox", "True")
                    // safety_issue must be non-null because of the !!, and it maps to the
                    // capitalised "True" or "False".
                    serializer.attribute(
                        null,
                        "isSafetyIssue",
                        if (questions.safety_issue!!) "True" else "False"
                    )
                    serializer.attribute(null, "label", questions.label)
                    serializer.startTag(null, "Description")
                    serializer.text(questions.question)
                    serializer.endTag(null, "Description")
                    // An empty Advice element is always written.
                    serializer.startTag(null, "Advice")
                    serializer.endTag(null, "Advice")
                    serializer.startTag(null, "Events")
                    val questionEvents = ArrayList<Events>()
                    // Only events from sessions of the current page are considered. They must
                    // match the question's category_id and also its question_id, compared
                    // case-insensitively. Events keep the order of the sessions, then the order
                    // the DAO returns them in.
                    val pageSessions = allSessionsByAssessmentId.filter {
                        it.pageId == pages.id
                    }
                    val pageSessionIds = pageSessions.map { it.id }
                    for (sId in pageSessionIds) {
                        val dao = mDatabaseHelper!!.eventsDao()
                        val sessionEvents = dao.getAllEventsBySessionId(sId!!)
                        // A session with a null or empty event list adds nothing to the question.
                        if (!sessionEvents.isNullOrEmpty()) {
                            questionEvents.addAll(sessionEvents
                                .filter {
                                    it.category_id == questions.category_id &&
                                            it.question_id.equals(
                                                questions.question_id,
                                                ignoreCase = true
                                            )
                                })
                        }
                    }
                    if (questionEvents.isNotEmpty()) {
                        for (events in questionEvents) {
                            // The attachment lookup is the only database query inside this block.
                            // An SQLException is printed and rethrown, so the export fails instead
                            // of leaving this event's tags open.
                            try {
                                serializer.startTag(null, "Event")
                                // Every event is written with eventID "0" and ignore "false"; the
                                // Session attribute links it to its Session element by id.
                                serializer.attribute(null, "eventID", 0.toString())
                                serializer.attribute(null, "ignore", "false")
                                serializer.attribute(null, "Session", events.session_id.toString())
                                serializer.startTag(null, "Value")
                                // A satisfactory event writes the value 1 and an unsatisfactory
                                // one writes -1. A null unsatisfactory flag throws.
                                if (!events.unsatisfactory!!) {
                                    serializer.text("1")
                                } else {
                                    serializer.text("-1")
                                }
                                serializer.endTag(null, "Value")
                                serializer.startTag(null, "time")
                                serializer.text(events.time)
                                serializer.endTag(null, "time")
                                serializer.startTag(null, "inputValue")
                                serializer.text(events.comments)
                                serializer.endTag(null, "inputValue")
                                serializer.startTag(null, "Attachments")
                                // Attachments are looked up only for unsatisfactory events, so a
                                // satisfactory event gets an empty Attachments element. Every
                                // attachment is labelled PHOTO, and its stored type becomes the
                                // MIME type.
                                if (events.unsatisfactory!!) {
                                    val attachments = mDatabaseHelper!!.attachmentsDao()
                                        .getAttachmentsByEventId(events.id!!)
                                    for (att in attachments) {
                                        serializer.startTag(null, "Attachment")
                                        serializer.attribute(null, "attachmentId", att.attachmentId)
                                        serializer.attribute(null, "attachmentType", "PHOTO")
                                        serializer.attribute(null, "attachmentMimeType", att.type)
                                        serializer.endTag(null, "Attachment")
                                    }
                                }
                                serializer.endTag(null, "Attachments")
                                serializer.endTag(null, "Event")

                            } catch (e: SQLException) {
                                println(e.message)
                                throw e
                            }
                        }

                    }
                    // These closing tags are written even when questionEvents is empty, so each
                    // question still gets an empty Events element.
                    serializer.endTag(null, "Events")
                    serializer.endTag(null, "EventType")
                }
                serializer.endTag(null, "EventTypes")
                serializer.endTag(null, "EventGroup")
            }
        }
        serializer.endTag(null, "EventGroups")

        serializer.endTag(null, "VigilForm")
        // The stream is flushed but not closed, so the caller still owns outputStream.
        serializer.flush()

    }


    /**
     * Walks the page's categories, then their questions, and gathers the options for each
     * question's style_id. A null or empty list at any level is skipped, and the duplicates that
     * shared styles cause are removed before returning.
     */
    private fun getOptions(pageID:Int,mDatabaseHelper: DbManager):List<Options>
    {
        val optionsList= mutableListOf<Options>()
        val allCategoriesOfPage = mDatabaseHelper.questionCategoryDao().getAllCategoriesOfPage(pageID)
        if (!allCategoriesOfPage.isNullOrEmpty()) {
            for (category in allCategoriesOfPage) {
                val categoryQuestions = mDatabaseHelper.questionsDao()
                    .getAllQuestionsByCategory(category.id!!)
                if (!categoryQuestions.isNullOrEmpty()) {
                    for (questions in categoryQuestions) {
                        val questionOptions =
                            mDatabaseHelper.optionDao().getAll(questions.style_id!!)
                        if (!questionOptions.isNullOrEmpty()) {
                            optionsList.addAll(questionOptions)
                        }
                    }
                }
            }
        }
        return optionsList.distinct()
    }

    /**
     * Uses the same page, category and question walk as getOptions, but collects the last style
     * for each question. A null style is dropped and duplicates are removed by equals.
     */
    private fun getQuestionStyle(pageID:Int,mDatabaseHelper: DbManager):List<QuestionStyle>
    {
        val styleList= mutableListOf<QuestionStyle>()
        val allCategoriesOfPage = mDatabaseHelper.questionCategoryDao().getAllCategoriesOfPage(pageID)
        if (!allCategoriesOfPage.isNullOrEmpty()) {
            for (category in allCategoriesOfPage) {
                val categoryQuestions = mDatabaseHelper.questionsDao()
                    .getAllQuestionsByCategory(category.id!!)
                if (!categoryQuestions.isNullOrEmpty()) {
                    for (questions in categoryQuestions) {
                        val lastStyle =
                            mDatabaseHelper.questionStyleDao().getLastStyle(questions.style_id!!)
                        if (lastStyle != null) {
                            styleList.add(lastStyle)
                        }
                    }
                }
            }
        }
        return styleList.distinct()
    }

    /**
     * The export uses this only when AssessmentData.uniqueId is empty, writing the result as
     * LoggerID.
     */
    fun getLoggerId(context: Context): String {
        // loggerId = Platform + DeviceId
        return "Android" + "_" + Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }
}
