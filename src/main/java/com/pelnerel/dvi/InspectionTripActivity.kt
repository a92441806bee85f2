/*
 * Lists the inspection pages of the selected form as cards for the current vehicle and marks pages
 * that already have a stored trip session. On creation it reads user, company and vehicle values
 * from shared preferences, then getXMLData fetches the vehicle's inspection from the server. That
 * response holds Base64-encoded XML, which is written into Room as an assessment with its drive
 * details, sessions, events and attachments, and only then does setCards build the cards. The
 * companion assessmentId must be set before setCards runs, because each card looks up its session
 * by it. Tapping a card either requests previous issues for a new page or opens InspectionActivity
 * for a finished one, and the drawer covers form updates, preferences, vehicle change, about and
 * logout.
 */
package com.pelnerel.dvi

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.navigation.NavigationView
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.database.entity.InspectionPages
import com.pelnerel.dvi.database.entity.assessment.Assessment
import com.pelnerel.dvi.database.entity.assessment.Attachments
import com.pelnerel.dvi.database.entity.assessment.DriveDetails
import com.pelnerel.dvi.database.entity.assessment.Events
import com.pelnerel.dvi.database.entity.assessment.TripSession
import com.pelnerel.dvi.databinding.ActivityInspectionTripBinding
import com.pelnerel.dvi.fragments.AboutDialog
import com.pelnerel.dvi.fragments.DivisionDialog
import com.pelnerel.dvi.fragments.PreviousInspectionDialog
import com.pelnerel.dvi.fragments.StartTripDialog
import com.pelnerel.dvi.models.PreviousInspectionModel
import com.pelnerel.dvi.network.API
import com.pelnerel.dvi.network.RetrofitClient
import com.pelnerel.dvi.preference.PreferenceActivity
import com.pelnerel.dvi.utils.AssessmentData
import com.pelnerel.dvi.utils.CommonFun
import com.pelnerel.dvi.utils.Dialogs
import com.pelnerel.dvi.utils.HelperUtils
import okhttp3.ResponseBody
import org.json.JSONObject
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.NodeList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Date
import java.util.Locale

class InspectionTripActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Built on the first tap of any card's end-trip label and then shared by every card, so all
     * cards show this one StartTripDialog instance.
     */
    private val endTripDialog: StartTripDialog by lazy {
        StartTripDialog()
    }
    /**
     * View binding inflated in onCreate; all layout views, including the drawer and the card
     * container, are reached through it.
     */
    lateinit var mBinding: ActivityInspectionTripBinding
    /**
     * Retrofit API set in onCreate from RetrofitClient.instance; it is null until then, and the
     * request methods below depend on it being assigned.
     */
    var networkAPI: API? = null
    /**
     * Keeps the message from CommonFun.getDivision when it reports updateExists true with error
     * true; DivisionDialog gets it, or "[]" when it is null.
     */
    var divisonDataResponse: String? = null
    lateinit var preInspectionDialog: PreviousInspectionDialog
    lateinit var dbManager: DbManager
    /**
     * The "dvi-prefs" store, read for the user token, vehicle id and name, form id, index, name
     * and version, and the drawer header values.
     */
    lateinit var sharedPref: SharedPreferences
    /**
     * Set by the first back press at the task root and cleared by a runnable posted 3000 ms later;
     * a second press while it is true leaves the activity.
     */
    private var doubleBackToExitPressedOnce = false
    /**
     * Pages of the form whose row is named by "form_index", reloaded on every setCards call.
     */
    private lateinit var pageList: List<InspectionPages>
    /**
     * Order matters: sharedPref must be assigned before the header and title read it, and
     * dbManager and networkAPI must be set before getXMLData, whose callback and setCards use
     * both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityInspectionTripBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        // The home button shows the menu icon and, in onOptionsItemSelected, toggles the
        // navigation drawer instead of going up.
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_menu)
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        sharedPref = getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)
        mBinding.navigationView.setNavigationItemSelectedListener(this)

        //Setting User and Company TextView values in the drawer header
        val tvCompanyName = mBinding.navigationView.getHeaderView(0)
            .findViewById<AppCompatTextView>(R.id.nav_Company)
        val tvUserName = mBinding.navigationView.getHeaderView(0)
            .findViewById<AppCompatTextView>(R.id.nav_User)
        // Company text is uppercased with the default locale, e.g. a stored "acme" shows as
        // "COMPANY: ACME"; with no stored value it reads "COMPANY: ".
        tvCompanyName.text =
            "COMPANY: " + sharedPref.getString("USER_COMPANY", "")?.uppercase(Locale.getDefault())
        tvUserName.text = "USER: " +sharedPref.getString("User_Id", "")

        // E.g. vehicle_name "Bus 12" gives "Select Trip(Bus 12)"; without a stored name the title
        // is "Select Trip(Default Vehicle)".
        title = "Select Trip(" + sharedPref.getString("vehicle_name", "Default Vehicle") + ")"
        // The !! makes a null database instance throw here, before any card or request code runs.
        dbManager = DbManager.getRoomDbInstance(this)!!
        networkAPI = RetrofitClient.instance
        // Cards are built only in this request's response callback, so when
        // CommonFun.isInternetConnected is false the container is left without cards.
        getXMLData()
    }

    /**
     * Phones get main_menu and tablets trip_menu; returning true makes the menu show.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if(!CommonFun.isTablet(this)) {
            menuInflater.inflate(R.menu.main_menu,menu)
        }
        else {
            menuInflater.inflate(R.menu.trip_menu, menu)
        }

        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The title joins form name and version, e.g. form_name "Daily" and form_version "2" give
        // "Daily (2)"; with neither stored it becomes " ()".
        menu?.findItem(R.id.itemLogin)?.title =
            sharedPref.getString("form_name","")?.plus(" (${sharedPref.getString("form_version","")})")
        // The same ids are hidden whichever menu was inflated; findItem gives null for an id the
        // inflated menu lacks, and the ?. calls then skip it.
        menu?.findItem(R.id.itemUpdates)?.isVisible = false
        menu?.findItem(R.id.itemPreference)?.isVisible = false
        menu?.findItem(R.id.about)?.isVisible = false
        menu?.findItem(R.id.logout)?.isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home toggles the drawer; itemLogin and about are consumed without action, so they only
        // show the form title or do nothing; any other id goes to the superclass.
        when (item.itemId) {
            android.R.id.home -> {
                if (mBinding.drawerLayout.isDrawerOpen(mBinding.navigationView))
                    mBinding.drawerLayout.closeDrawer(mBinding.navigationView)
                else
                    mBinding.drawerLayout.openDrawer(mBinding.navigationView)
                return true
            }
            R.id.itemLogin -> return true
            R.id.about -> return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Whichever item was chosen, the drawer is closed afterwards, and returning true keeps the
     * item marked as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.update -> {
                checkUpdate()

            }
            R.id.pref -> {
                startActivity( Intent(this, PreferenceActivity::class.java) )
            }
            R.id.updateVehicle->{
                // The lambda runs from the dialog; it opens PreInspectionActivity with
                // updateVehicle set to true, and finishAffinity closes this activity together with
                // the ones below it in the task.
                Dialogs.updateVehicleDialog(this) {
                    startActivity(
                        Intent(this, PreInspectionActivity::class.java)
                            .putExtra("updateVehicle", true)
                    )
                    finishAffinity()
                }
            }
            R.id.aboutClick -> {
                AboutDialog.newInstance(this).show(supportFragmentManager, "About")
            }
            R.id.logout -> {
                Dialogs.logoutDialog(this)
            }
        }
        mBinding.drawerLayout.closeDrawer(mBinding.navigationView)
        return true
    }

    /**
     * CommonFun.getDivision reports (updateExists, error, message): updateExists false only shows
     * the message; true with error true opens DivisionDialog on the message; true with error false
     * goes straight to updateData.
     */
    fun checkUpdate() {

        CommonFun.getDivision(this) { updateExists, error, message ->
            when (updateExists) {
                true ->
                    when (error) {
                        true -> {
                            divisonDataResponse = message
                            // The transaction is handed to DialogFragment.show, which adds the
                            // dialog under the tag "DivisonAlertDialog" and commits the
                            // transaction.
                            supportFragmentManager.beginTransaction()
                                .apply {

                                    DivisionDialog.newUpdateInstance(
                                        divisonDataResponse ?: "[]", this@InspectionTripActivity
                                    )
                                        .show(this, "DivisonAlertDialog")
                                }
                        }
                        false -> updateData()

                    }
                false -> {
                    CommonFun.showMessage(this, message)
                }
            }


        }
    }

    /**
     * The progress dialog is shown before the forms request starts and is passed into
     * UpdateDataCallback, which owns its dismissal.
     */
    fun updateData() {
        // UpdateDataCallback syncs the forms, then the vehicles, and closes the progress dialog.
        val mProgressDialog = CommonFun.getProgressDialog(this)
        mProgressDialog.setMessage(this.getString(R.string.formUpdates))

        mProgressDialog.show()
        HelperUtils.getInspectionsFormsList(this, UpdateDataCallback(mProgressDialog, this))
    }

    /**
     * Builds one card for a page and appends it to the container; it reads the companion
     * assessmentId, so that value must be set first or the session lookup runs against id 0.
     */
    private fun addTripCard(inflater: LayoutInflater, inspectionPages: InspectionPages)
    {
        // Pages whose page_id is "0" or "999" get no card; every other page does.
        if(inspectionPages.page_id!="0" &&  inspectionPages.page_id!="999" ) {
            // Inflated with no parent, so the layout parameters of the card root are not applied
            // at this point; addView at the end attaches the card to the container.
            val card = inflater.inflate(R.layout.trip_card_view, null)
            val tvTitle = card.findViewById<TextView>(R.id.tvTitle)
            val tvInspectedBy = card.findViewById<TextView>(R.id.tvInspectionBy)
            val tvInspectedOn = card.findViewById<TextView>(R.id.tv_InspectionDate)
            val tvIssues = card.findViewById<TextView>(R.id.tv_Issues)
            val tvComment = card.findViewById<TextView>(R.id.tv_Comment)
            val tvEndTrip = card.findViewById<TextView>(R.id.tv_endTrip)
            val imgDone = card.findViewById<ImageView>(R.id.checkMark)
            // Captured by the click listener when the card is built, so a card keeps this state
            // until setCards rebuilds the list.
            var isDone = false
            tvTitle.text = inspectionPages.page_name

            // The lookup uses the page's row id (id), not its page_id, together with the current
            // assessment id.
            val tripSession =
                dbManager.tripSessionDao().getSessionsByPageId(assessmentId, inspectionPages.id!!)
            if (tripSession != null) {
                // A session counts as done only when its row id is above zero; then the check mark
                // and the inspector, date, issue count and comment lines are filled.
                if (tripSession.id!! > 0) {
                    imgDone.visibility = View.VISIBLE
                    // user_nameId holds "name-pno", as written by getXMLData, e.g. "Inst-42".
                    tvInspectedBy.text = "Inspected by: " + tripSession.user_nameId
                    tvInspectedOn.text = "Inspected on: " + tripSession.startDateTime
                    tvIssues.text = "Issues found: " + tripSession.issuesCount
                    // An empty comment shows "Comments: NA" instead of a bare label.
                    if (tripSession.comments.length > 0) {
                        tvComment.text = "Comments: " + tripSession.comments
                    } else {
                        tvComment.text = "Comments: " + "NA"
                    }
                    isDone = true
                }
            }

            // The page is kept in the card tag so the click listener reads it back from the view.
            card.tag = inspectionPages
            card.setOnClickListener {
                val page = card.tag as InspectionPages

                // Written to the companion object before either branch, so it already holds the
                // tapped page's row id when the network callback or the started activity runs.
                selectedPageId = page.id!!
                // A page not yet inspected first asks the server for previous inspections;
                // LastKnownIssuesCallback shows them, then the start-trip dialog opens the page.
                if(!isDone)
                {
                    getLastKnownIssues()
                }
                else{
                    // The session is looked up again at tap time, and it becomes currentSession
                    // only when its id is positive.
                    val session = dbManager.tripSessionDao()
                        .getSessionsByPageId(assessmentId, inspectionPages.id)

                    if (session.id!! > 0) {
                        currentSession = session
                    }
                    // The extras pageId and sessionDone = true open InspectionActivity on the
                    // chosen page as an already inspected one.
                    var intent = Intent(this, InspectionActivity::class.java)
                        .putExtra("pageId", selectedPageId)
                        .putExtra("sessionDone",true)
                    startActivity(intent)
                }
            }
            // Each card's end-trip label opens the same lazily built StartTripDialog under the tag
            // "AlertDialog".
            tvEndTrip.setOnClickListener {
                supportFragmentManager.beginTransaction().apply {
                    endTripDialog.show(this, "AlertDialog")
                }
            }
            // Cards are appended in the order of pageList, so the display follows the order
            // returned by getFormPages.
            mBinding.container.addView(card)

        }
    }

    /**
     * Rebuilds every card from the database: the container is emptied first, so repeated calls do
     * not stack cards; e.g. pages with page_id "0", "1", "2", "999" give two cards.
     */
    fun setCards(){
        // form_index defaults to "0" when absent; toInt throws on a stored value that is not
        // numeric.
        val formIndex = sharedPref.getString("form_index", "0")
        pageList = dbManager.formDetailsDao().getFormPages(formIndex!!.toInt())

        mBinding.container.removeAllViews()
        val mInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        for(it in  pageList.indices)
        {
            addTripCard(mInflater, pageList[it])
        }
    }

    /**
     *
     * @description To get last know issues with previous passed details from server
     *
     */
    private fun getLastKnownIssues() {
        // The progress dialog is passed into LastKnownIssuesCallback, which gets the response
        // together with this activity.
        val mProgressDialog = CommonFun.getProgressDialog(this)
        mProgressDialog.setMessage("Getting Last Inspection Issues.....")
        mProgressDialog.show()

        // The request sends the user token, the vehicle id and an empty third argument; the !!
        // throws if networkAPI is still null.
        networkAPI?.getInspectionlist(

            sharedPref.getString("user-token",""),
            sharedPref.getString("vehicle_id",""),
            ""
        )!!.enqueue(LastKnownIssuesCallback(mProgressDialog, this))
    }

    /**
     * Fetches the vehicle's stored inspection and writes it into Room, then builds the cards; the
     * dialog is dismissed on each path, and setCards runs on every response path but not on
     * failure.
     */
    fun getXMLData(){
        if (CommonFun.isInternetConnected(this)) {
            val mProgressDialog = CommonFun.getProgressDialog(this)
            mProgressDialog.setMessage("Checking inspections for vehicle...")
            mProgressDialog.show()

            // Token, vehicle id and form id come from preferences and default to "" when absent.
            networkAPI
                    ?.getInspectionByVehicleID(
                        sharedPref.getString("user-token",""),
                        sharedPref.getString("vehicle_id",""),
                            sharedPref.getString("form_id",""))
                        ?.enqueue(object : Callback<ResponseBody?> {
                        override fun onResponse(
                            call: Call<ResponseBody?>,
                            response: Response<ResponseBody?>
                        ) {
                            // A non-successful status goes to CommonFun.manageResponseCode; a
                            // successful one with a null body writes nothing, and both still reach
                            // setCards below.
                            if (response.isSuccessful) {
                                if (response.body() != null) {
                                    val responseBody = response.body()!!
                                    // string() reads the whole body, so the body can be read only
                                    // this once.
                                    val responseText = responseBody.string()
                                    // The JSON must hold a "data" field with Base64 text;
                                    // JSONObject.get throws JSONException when the field is
                                    // missing.
                                    val responseJson = JSONObject(responseText)
                                    val data = Base64.decode(responseJson["data"].toString(), Base64.DEFAULT)
                                    // decodeToString reads the decoded bytes as UTF-8 XML text.
                                    val xmlText = data.decodeToString()
                                    // A null Document skips the import and falls back to today's
                                    // local assessment in the else branch below.
                                    var doc: Document? = CommonFun.convertToDocument(xmlText)
                                    if (doc != null) {

                                        // The import expects AssessmentForm, RecordingDetails with
                                        // Sessions, DriveDetails and EventGroups; the casts and
                                        // item(0) calls throw when a required element is absent.
                                        var root = doc.documentElement
                                        var assessNode =
                                            root.getElementsByTagName("AssessmentForm").item(0) as Element
                                        var assessmentFormId =
                                            assessNode.getElementsByTagName("AssessmentFormID")
                                                .item(0).childNodes.item(0).nodeValue
                                        var vehicleId =
                                            assessNode.getElementsByTagName("VehicleId")
                                                .item(0).childNodes.item(0).nodeValue
                                        //root contains all the tag and sub level tag data
                                        assessNode = root.getElementsByTagName("RecordingDetails")
                                            .item(0) as Element
                                        var startTime =
                                            assessNode.getElementsByTagName("StartTime")
                                                .item(0).childNodes.item(0).nodeValue
                                        var loggerID = assessNode.getElementsByTagName("LoggerID")
                                            .item(0).childNodes.item(0).nodeValue
                                        dbManager.formDao().getIdByFormId(
                                            assessmentFormId!!
                                        )
                                        // Matches on the server start time and vehicle id; a match
                                        // means this recording was imported before, so only its
                                        // sessions are checked below.
                                        val exists =
                                            dbManager.assessmentDao().checkAssessmentExists(
                                                startTime, vehicleId!!
                                            )
                                        // assessNode now points at RecordingDetails, so Sessions
                                        // is found under it, not under the document root.
                                        assessNode = assessNode.getElementsByTagName("Sessions")
                                            .item(0) as Element
                                        val sessionNodes: NodeList =
                                            assessNode.getElementsByTagName("Session")
                                        // Local row id of the server form; a value of 0 or less
                                        // means the form is not on this device.
                                        val formId = dbManager.formDao().getIdByFormId(
                                            assessmentFormId!!
                                        ).toInt()
                                        // Only a start time not yet stored takes this branch,
                                        // which creates or reuses today's assessment and replaces
                                        // its drive details.
                                        if (exists.isNullOrEmpty() == true) {

                                            // The local assessment dated today ("dd/MM/yyyy") for
                                            // this vehicle, if there is one.
                                            val exists =

                                                dbManager.assessmentDao().checkAssessmentForToday(
                                                    CommonFun.dateFormatter("dd/MM/yyyy", Date()),vehicleId!!
                                                )

                                            // A known form lets the import go on; an unknown one
                                            // stops it and returns after drawing cards.
                                            when (formId > 0) {
                                                true -> {
                                                    // The existing row keeps its id but takes the
                                                    // server's start time and logger ID, and both status
                                                    // fields become PENDING_SUBMISSION. With no row for
                                                    // today one is added. All drive details, sessions
                                                    // and events below are stored under this id.
                                                    assessmentId = dbManager.assessmentDao().insert(
                                                        Assessment(
                                                            exists.firstOrNull()?.id,
                                                            formId.toString(),
                                                            vehicleId!!,
                                                            CommonFun.dateFormatter(
                                                                "dd/MM/yyyy",
                                                                Date()
                                                            ),
                                                            startTime!!,
                                                            AssessmentData.AssessmentStatus.PENDING_SUBMISSION.toString(),
                                                            AssessmentData.AssessmentStatus.PENDING_SUBMISSION.toString(),
                                                            loggerID!!
                                                        )
                                                    ).toInt()
                                                }
                                                false
                                                -> {
                                                    CommonFun.showMessage(this@InspectionTripActivity, "Please check for form updates")
                                                    // Nothing is taken in under a form this device
                                                    // lacks; the cards show today's own assessment.
                                                    if (exists.isNotEmpty()) assessmentId = exists[0].id!!
                                                    // This path builds the cards and dismisses the
                                                    // dialog itself, because the return skips the shared
                                                    // calls at the end of onResponse.
                                                    setCards()
                                                    mProgressDialog.dismiss()
                                                    return
                                                }
                                            }

                                            // Each Field element becomes a DriveDetails row under
                                            // the current assessment id, with "" as its value when
                                            // the element has no child node.
                                            var driveDetailsNode =
                                                root.getElementsByTagName("DriveDetails")
                                                    .item(0) as Element
                                            val fieldNodes =
                                                driveDetailsNode.getElementsByTagName(
                                                    /* name = */ "Field"
                                                )
                                            val list = mutableListOf<DriveDetails>()
                                            for (eltIdx in 0 until fieldNodes.length) {
                                                val fieldNode = fieldNodes.item(eltIdx) as Element

                                                val value: String =
                                                    if (fieldNode.childNodes.length > 0) fieldNode.childNodes.item(
                                                        /* index = */ 0
                                                    )!!
                                                        .nodeValue else ""
                                                val fieldType = fieldNode.getAttribute("type")
                                                val fieldName =
                                                    fieldNode.getAttribute("label")

                                                // The XML "type" attribute is stored as detailId,
                                                // "label" as label and "input" as input_type, the
                                                // way XMLCreator writes them.
                                                val fieldInput: String = fieldNode.getAttribute("input")
                                                // Passing index = eltIdx appends, since eltIdx
                                                // equals the list's size at each step of the loop.
                                                list.add(
                                                    index = eltIdx,
                                                    element = DriveDetails(
                                                        detailId = fieldType,
                                                        label = fieldName,
                                                        input_type = fieldInput,
                                                        value = value,
                                                        assessmentId = assessmentId

                                                    )
                                                )
                                            }
                                            // Deleting first means a new import replaces the
                                            // assessment's earlier drive details rather than
                                            // adding to them.
                                            dbManager.driveDetailsDao()
                                                .deleteAllByAssessmentId(assessmentId)

                                            dbManager.driveDetailsDao().insertAll(list)
                                        } else {
                                            // For a recording already stored, the id of its first
                                            // match is used, and its drive details stay untouched.
                                            assessmentId = exists[0].id!!
                                        }

                                        // Runs for both new and known recordings; each Session is
                                        // added only if no stored session has the same start time
                                        // and instructor.
                                        for (sessionIdx in 0 until sessionNodes.length) {
                                            val sessionNode = sessionNodes.item(sessionIdx) as Element
                                            val instPno =
                                                sessionNode.getAttribute("InstructorPno")
                                            val instName =
                                                sessionNode.getAttribute("InstructorName")
                                            val instId = sessionNode.getAttribute("InstructorId")
                                            val startTime =
                                                sessionNode.getAttribute("StartTime")
                                            val endTime = sessionNode.getAttribute("EndTime")

                                            val startMile =
                                                sessionNode.getAttribute("StartMileage")
                                            val endMile = sessionNode.getAttribute("EndMileage")
                                            val pageId = sessionNode.getAttribute("PageId")

                                            val signId =
                                                sessionNode.getAttribute("SignatureId")
                                            val comments =
                                                sessionNode.getAttribute("Comments")
                                            // Maps the server PageId to the local page row for
                                            // this form, which is the id the cards later use to
                                            // find the session.
                                            val formPageId =
                                                dbManager.pagesDao().getIdByPageIDAndForm(
                                                    pageId,
                                                    formId
                                                )
                                            // The key is assessment id, start time and "name-pno",
                                            // e.g. InstructorName "Inst" with InstructorPno "42"
                                            // gives "Inst-42".
                                            val checkSession =
                                                dbManager.tripSessionDao().checkSessionByDate(
                                                    assessmentId,
                                                    startTime,
                                                    "$instName-$instPno"
                                                )
                                            if (checkSession.isNullOrEmpty()) {
                                                // The new row id becomes session_id for every event
                                                // stored for this session.
                                                val tripSessionId =
                                                    dbManager.tripSessionDao().insert(
                                                        TripSession(
                                                            assessmentId = assessmentId,
                                                            user_nameId = "$instName-$instPno",
                                                            startDateTime = startTime,
                                                            endDateTime = endTime,
                                                            user_pid = instId,
                                                            startMileage = startMile,
                                                            endMileage = endMile,
                                                            pageId = formPageId,
                                                            signature = signId,
                                                            comments = comments
                                                        )
                                                    ).toInt()
                                                // All EventGroups are scanned for each new session,
                                                // and only groups whose page attribute equals this
                                                // session's PageId are stored.
                                                var eventGroupNode =
                                                    root.getElementsByTagName("EventGroups")
                                                        .item(0) as Element
                                                val eventGrouplist =
                                                    eventGroupNode.getElementsByTagName(
                                                        /* name = */ "EventGroup"
                                                    )
                                                // Counts events whose Value is "-1" for this
                                                // session; the total is written to the session after
                                                // the loop.
                                                var issueCount = 0
                                                for (i in 0 until eventGrouplist.length) {
                                                    val eventGroup =
                                                        eventGrouplist.item(i) as Element
                                                    if (pageId == eventGroup.getAttribute("page")) {

                                                        val groupId =
                                                            (eventGrouplist.item(i) as Element).getAttribute(
                                                                "group_name_id"
                                                            )

                                                        val pageFormId =
                                                            dbManager.pagesDao().getIdByFormAndPageID(
                                                                pageId,
                                                                formId
                                                            )
                                                        // The category row is found from the local page row
                                                        // and the group's group_name_id.
                                                        val eventGroupId =
                                                            dbManager.questionCategoryDao()
                                                                .getIdByPageAndCategory(
                                                                    pageFormId,
                                                                    groupId
                                                                )

                                                        val eventType =
                                                            ((eventGrouplist.item(i) as Element).getElementsByTagName(
                                                                "EventTypes"
                                                            ).item(0) as Element).getElementsByTagName(
                                                                "EventType"
                                                            )
                                                        for (j in 0 until eventType.length) {
                                                            val eventTypeId =
                                                                (eventType.item(j) as Element).getAttribute(
                                                                    "et_name_id"
                                                                )
                                                            // mandatory compares without regard to case, while
                                                            // isSafetyIssue must be exactly "True", so "true"
                                                            // there gives false.
                                                            val mandatory =
                                                                (eventType.item(j) as Element).getAttribute(
                                                                    "mandatory"
                                                                ).equals("True", true)
                                                            val isSafety =
                                                                (eventType.item(j) as Element).getAttribute(
                                                                    "isSafetyIssue"
                                                                ).equals("True")
                                                            val inputStyle =
                                                                (eventType.item(j) as Element).getAttribute(
                                                                    "inputStyle"
                                                                )
                                                            // The local style row matching the event type's
                                                            // inputStyle attribute.
                                                            val styleId =
                                                                dbManager.questionStyleDao()
                                                                    .getIdByStyleId(inputStyle)
                                                            // Only the first Event in each Events element is
                                                            // read; an event type without any Event stores
                                                            // nothing.
                                                            if (((eventType.item(j) as Element).getElementsByTagName(
                                                                    "Events"
                                                                ).item(0) as Element).getElementsByTagName(
                                                                    "Event"
                                                                ).item(0) != null
                                                            ) {

                                                                val event =
                                                                    (((eventType.item(j) as Element).getElementsByTagName(
                                                                        "Events"
                                                                    ).item(0) as Element).getElementsByTagName(
                                                                        "Event"
                                                                    ).item(0) as Element)

                                                                // An empty <Value> gives null, which is no issue.
                                                                val status =
                                                                    ((event.getElementsByTagName(
                                                                        "Value"
                                                                    ).item(0) as Element).childNodes.item(
                                                                        0
                                                                    ))?.nodeValue
                                                                var inputValue: String = ""
                                                                var isIssue: Boolean = false
                                                                // e.g. Value "-1" marks an issue, raises issueCount
                                                                // and reads inputValue, while "1" or a null value
                                                                // stores a satisfactory event with an empty comment.
                                                                if (status.equals("-1")) {
                                                                    isIssue = true
                                                                    issueCount++
                                                                    inputValue =
                                                                        (((event.getElementsByTagName(
                                                                            "inputValue"
                                                                        ).item(0) as Element)).childNodes.item(
                                                                            /* index = */ 0
                                                                        ))?.nodeValue ?: ""

                                                                }
                                                                // A missing time text becomes "" when the event is
                                                                // stored.
                                                                val time =
                                                                    ((event.getElementsByTagName(
                                                                        "time"
                                                                    ).item(0) as Element).childNodes.item(
                                                                        0
                                                                    ))?.nodeValue

                                                                // The returned event row id ties the attachment rows
                                                                // below to this event.
                                                                val eventId =
                                                                    dbManager.eventsDao().insert(
                                                                        Events(
                                                                            question_id = eventTypeId,
                                                                            session_id = tripSessionId,
                                                                            unsatisfactory = isIssue,
                                                                            mandatory = mandatory,
                                                                            safety_issue = isSafety,
                                                                            category_id = eventGroupId.toInt(),
                                                                            comments = inputValue,
                                                                            style_id = styleId,
                                                                            time = time ?: ""
                                                                        )
                                                                    ).toInt()
                                                                // The Attachments element must exist, because the
                                                                // cast throws on null, even when it holds no
                                                                // Attachment.
                                                                val attachsNode =
                                                                    (event.getElementsByTagName(
                                                                        "Attachments"
                                                                    ).item(0) as Element)
                                                                val attchFields =
                                                                    attachsNode.getElementsByTagName(
                                                                        /* name = */ "Attachment"
                                                                    )
                                                                if (attchFields.length > 0) {
                                                                    for (count in 0 until attchFields.length) {
                                                                        val type =
                                                                            (attchFields.item(
                                                                                count
                                                                            ) as Element).getAttribute(
                                                                                "attachmentType"
                                                                            )
                                                                        val id =
                                                                            (attchFields.item(
                                                                                count
                                                                            ) as Element).getAttribute(
                                                                                "attachmentId"
                                                                            )
                                                                        // Attachments are stored by id and type only.
                                                                        // file_path stays empty, and each row is tied to the
                                                                        // event row just inserted.
                                                                        dbManager.attachmentsDao()
                                                                            .insert(
                                                                                Attachments(
                                                                                    event_id = eventId,
                                                                                    file_path = "",
                                                                                    type = type,
                                                                                    attachmentId = id
                                                                                )
                                                                            )
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                // The issue count is written after all events are
                                                // stored, since it is known only then; the card
                                                // shows it as "Issues found".
                                                dbManager.tripSessionDao().updateSession(issueCount,tripSessionId)
                                            } else {
                                                // A session already stored is logged and skipped, so
                                                // its events are not stored again.
                                                Log.e("Session $startTime", "Exists")
                                            }

                                        }
                                    } else {
                                        // Without a parsed document the current assessment falls
                                        // back to today's row for the preference vehicle id, or
                                        // stays unchanged if there is none.
                                        Log.e("XML DOM", "Null")
                                        val exists =dbManager.assessmentDao().checkAssessmentForToday(
                                                CommonFun.dateFormatter("dd/MM/yyyy", Date()),sharedPref.getString("vehicle_id","")!!
                                            )

                                        if (exists.isNotEmpty()) {

                                            assessmentId = exists[0].id!!
                                        }
                                    }
                                }
                            } else {
                                CommonFun.manageResponseCode(
                                    this@InspectionTripActivity,
                                    response.code()
                                )
                            }
                            // Cards are built from whatever assessmentId now holds, after a
                            // successful import or an error status alike.
                            setCards()
                            mProgressDialog.dismiss()
                        }

                        // On a transport failure the dialog closes and the error text is shown,
                        // but no cards are built.
                        override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                            mProgressDialog.dismiss()
                            CommonFun.showMessage(
                                this@InspectionTripActivity,
                                t.message,
                                true
                            )

                        }
                    })
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if(isTaskRoot) {
            // A main-looper Handler runs the reset runnable on the UI thread, where the flag is
            // also read.
            val handler = Handler(Looper.getMainLooper())


            when (doubleBackToExitPressedOnce) {
                true -> super.onBackPressed()

                false -> {
                    doubleBackToExitPressedOnce = true

                    Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT)
                        .show()
                    // e.g. presses at 0 ms and 2500 ms leave the activity, while presses at 0 ms
                    // and 3500 ms show the toast again.
                    handler.postDelayed(
                        Runnable {
                            doubleBackToExitPressedOnce = false

                        }, (3000)
                    )
                }
            }
        }
        else
        {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {

        super.onConfigurationChanged(newConfig)
        // Phones are held in portrait after any configuration change, while tablets keep the
        // orientation the system gives them.
        if(!CommonFun.isTablet(this))
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Process-wide state shared by the cards, the network callbacks and this activity's instances;
     * it is not reset when a new instance is created.
     */
    companion object {
        /**
         * Row id of the assessment the cards show; 0 until getXMLData sets it, and it is reused by
         * later setCards calls.
         */
        var assessmentId : Int = 0
        /**
         * Row id (not page_id) of the page last tapped on a card.
         */
        var selectedPageId: Int = 0
        var inspectionModel: PreviousInspectionModel? =null

        /**
         * Assigned only when a finished card is tapped and its session id is positive; reading it
         * before that throws UninitializedPropertyAccessException.
         */
        lateinit var currentSession: TripSession
    }
}
