/*
 * Helpers shared across the app: connectivity checks, toasts and progress dialogs, date and
 * 12-hour time formatting, HTTP status messages, session teardown, and loading an assessment-form
 * XML into the Room database. The XML path has two steps: convertToDocument turns a string into a
 * DOM Document, then convertDocumentToForm walks it in a fixed order (form, pages, styles with
 * options, details, categories with questions). Later rows carry the ids returned by earlier
 * inserts or lookups. The "dvi-prefs" preferences are the shared state: logout and clearAppData
 * blank keys, setUpdateFormDetails writes the form_* keys from vehicle_id, and getDivision reads
 * the token and viewPermission and caches "allDivision". The network and database helpers report
 * through callback lambdas instead of return values.
 */
package com.pelnerel.dvi.utils

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.StrictMode
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelnerel.dvi.LoginActivity
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.database.entity.InspectionForm
import com.pelnerel.dvi.database.entity.InspectionFormDetails
import com.pelnerel.dvi.database.entity.InspectionPages
import com.pelnerel.dvi.database.entity.Options
import com.pelnerel.dvi.database.entity.QuestionCategory
import com.pelnerel.dvi.database.entity.QuestionStyle
import com.pelnerel.dvi.database.entity.Questions
import com.pelnerel.dvi.database.entity.VehicleType
import com.pelnerel.dvi.models.DivisonModel
import com.pelnerel.dvi.models.MasterDataModel
import com.pelnerel.dvi.network.RetrofitClient
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.xml.sax.InputSource
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException
import java.io.StringReader
import java.net.InetSocketAddress
import java.net.Socket
import java.text.SimpleDateFormat
import java.util.Date
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException

/**
 * Declared as an object, so every caller shares one instance. Its only fields are compile-time
 * constants; all persistent state lives in the "dvi-prefs" preferences and in the Room database
 * reached through DbManager.
 */
object CommonFun {

    /**
     * Ends with a slash, while each API_* path below starts without one, so appending a path to
     * this root gives exactly one separator between them.
     */
    const val BASE_URL = "https://www.fleetportal.example/ApiStaging/api/"
    const val API_EMPLOYEE_LOGIN = "v1/Account/EmployeeLogin"
    const val API_SET_PASSWORD = "v1/Account/SetEmployeePassword"
    const val API_MASTER_DATA = "v1/VehicleInspection/GetMasterData"
    const val API_DIVISION_LIST = "v1/VehicleInspection/GetVehicleDivisions"
    const val API_VEHICLE_ISSUES_LIST = "v1/VehicleInspection/GetVehicleIssues"
    const val API_FIX_ISSUE = "v1/VehicleInspection/FixVehicleIssue"

    //Get network status
    fun isInternetConnected(mContext: Context?): Boolean {
        // Both the system's report of the active network and a live socket probe must agree before
        // this returns true.
        val cm =
            mContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
        // The elvis operator binds tighter than &&, so this reads (reported connected, else false)
        // && (probe result, else false). Because && short-circuits, the socket probe runs only
        // when the system already reports a connected active network; otherwise the result is
        // false and no socket is opened.
        return activeNetwork?.isConnected ?: false && isConnected() ?: false
    }

    /**
     * Blocking check: the calling thread waits for the TCP connect, up to the 1500 ms timeout. The
     * result is always true or false and never null, despite the nullable return type.
     */
    @Throws(InterruptedException::class, IOException::class)
    fun isConnected(): Boolean? {
        // Replaces the calling thread's StrictMode policy with one that permits everything, so the
        // blocking connect below is not flagged when run on the main thread. The new policy stays
        // in force on that thread after this method returns.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        return try {
            val sock = Socket()
            // Host and port come from the dvi.probe.host and dvi.probe.port system properties when
            // those are set, else from the built-in defaults.
            val sockaddr = InetSocketAddress(System.getProperty("dvi.probe.host", "8.8.8.8"), Integer.getInteger("dvi.probe.port", 53))
            // A connect that does not finish within 1500 ms throws SocketTimeoutException. That is
            // an IOException, so it lands in the catch below and the method returns false.
            sock.connect(sockaddr, 1500)
            sock.close()
            true
        } catch (e: IOException) {
            false
        }

    }

    /**
     * When the caller passes an AppCompatActivity, Kotlin picks this more specific overload. Both
     * overloads use the activity only as the Toast context and produce the same toast.
     */
    fun showMessage(mAppCompatActivity: AppCompatActivity?, message: String?, longToast: Boolean = false) {
        if (longToast)
            Toast.makeText(mAppCompatActivity, message, Toast.LENGTH_LONG).show()
        else
            Toast.makeText(mAppCompatActivity, message, Toast.LENGTH_LONG).show()
    }

    fun showMessage(mAppCompatActivity: Activity?, message: String?, longToast: Boolean = false) {
        if (longToast)
            Toast.makeText(mAppCompatActivity, message, Toast.LENGTH_LONG).show()
        else
            Toast.makeText(mAppCompatActivity, message, Toast.LENGTH_LONG).show()
    }

    //Function to format/show date
    fun dateFormatter(formatter: String, date: Date): String {
        // Builds a new SimpleDateFormat on each call, using the default locale and time zone. For
        // example, pattern "HH:mm" on a time of 9:05 gives "09:05".
        return SimpleDateFormat(formatter).format(date)
    }

    //Function to parse string date
    fun dateParse(formatter: String, date: String): Date {
        // Parses in the default time zone and throws ParseException when the start of the text
        // does not match the pattern.
        return SimpleDateFormat(formatter).parse(date)
    }

    /**
     * The dialog is non-cancelable, so the back key and outside touches do not close it. The
     * caller sets the message, calls show() and must call dismiss() itself.
     */
    fun getProgressDialog(mAppCompatActivity: Activity?): ProgressDialog {
        val mProgressBar = ProgressDialog(mAppCompatActivity)
        mProgressBar.setCancelable(false)
        mProgressBar.setTitle("Please wait")
        return mProgressBar
    }

    /**
     * Same setup as the Activity overload; this one is chosen for a plain Context, as getDivision
     * and saveVehiclesDataInDB pass.
     */
    fun getProgressDialog(mAppCompatActivity: Context?): ProgressDialog {
        val mProgressBar = ProgressDialog(mAppCompatActivity)
        mProgressBar.setCancelable(false)
        mProgressBar.setTitle("Please wait")
        return mProgressBar
    }

    //Function to logout
    fun logout(mContext: Activity) {
        // Every apply() commits the same editor's pending writes, so each later put is saved by
        // the apply that follows it and all keys end up reset.
        val sharedPreferences = mContext.getSharedPreferences(
            "dvi-prefs",
            Context.MODE_PRIVATE
        )
        val editor = sharedPreferences.edit()
        // Keys are overwritten with empty strings rather than removed, so later getString calls
        // read "" and not the caller's default value.
        editor.putBoolean("USER_LOGGED_IN", false).apply()
        editor.putString("user-token", "").apply()
        editor.putString("User_Id", "")?.apply()
        editor.putString("vehicle_id", "")?.apply()
        editor.putString("vehicle_name", "")?.apply()
        editor.putString("vehicle_number", "")?.apply()
        editor.putString("form_id", "")?.apply()
        editor.putString("form_index", "")?.apply()
        editor.putString("form_version", "")?.apply()
        editor.putString("form_name", "")?.apply()
        // A "N" here is not "Y", so getDivision goes straight to its no-update callback after
        // logout.
        editor.putString("viewPermission", "N")?.apply()
        AssessmentData.clearData()

        val intent = Intent(mContext, LoginActivity::class.java)
        mContext.startActivity(intent)
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, so pressing back on LoginActivity does not return to the signed-out screens.
        mContext.finishAffinity()
    }

    //Function to clear app data
    fun clearAppData(mContext: Activity) {
        // Unlike logout, this also blanks USER_COMPANY, leaves the form_* keys as they are, and
        // finishes the activities without opening LoginActivity.
        val sharedPreferences = mContext.getSharedPreferences(
            "dvi-prefs",
            Context.MODE_PRIVATE
        )
        val editor = sharedPreferences.edit()
        editor.putString("USER_COMPANY", "").apply()
        editor.putBoolean("USER_LOGGED_IN", false).apply()
        editor.putString("user-token", "").apply()
        editor.putString("User_Id", "")?.apply()
        editor.putString("vehicle_id", "")?.apply()
        editor.putString("vehicle_name", "")?.apply()
        editor.putString("vehicle_number", "")?.apply()
        editor.putString("viewPermission", "N")?.apply()
        AssessmentData.clearData()
        mContext.finishAffinity()
    }

    //Function to handle api responses
    fun manageResponseCode(mActivity: Activity?, statusCode: Int) {
        when (statusCode) {
            // Only 401 goes beyond a toast: it signs the user out, so mActivity must be non-null
            // for this code because logout needs a real Activity. Codes without a branch, such as
            // 404, get a long toast reading "Error: Status Code 404".
            401 -> {
                Toast.makeText(mActivity, "Token has expired.", Toast.LENGTH_SHORT).show()
                // token expired
                logout(mActivity!!)
            }
            400 -> Toast.makeText(mActivity, "Bad Request error", Toast.LENGTH_SHORT).show()
            500 -> Toast.makeText(mActivity, "Internal sever error", Toast.LENGTH_SHORT).show()
            504 -> Toast.makeText(mActivity, "Gateway Timeout error", Toast.LENGTH_SHORT).show()
            508 -> Toast.makeText(mActivity, "Loop Detected error", Toast.LENGTH_SHORT).show()
            else -> Toast.makeText(
                mActivity,
                "Error: Status Code $statusCode",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Returns the same texts as the toast overload but has no side effects, so a 401 here does not
     * log out. getDivision uses this to pass the text to its callback.
     */
    fun manageResponseCode(statusCode: Int): String {
        return when (statusCode) {
            401 -> {
                // token expired
                "Token has expired."
            }
            400 -> "Bad Request error"
            500 -> "Internal sever error"
            504 -> "Gateway Timeout error"
            508 -> "Loop Detected error"
            else -> "Error: Status Code $statusCode"
        }
    }

    /**
     *
     * Formats the given time as a 12-hour time string
     *
     * @param hours Hours of the day
     * @param mins  Minutes of the hour
     * @param term  1 for PM, otherwise AM
     */
    fun updateTime(hours: Int, mins: Int, term: Int): String {
        // AM or PM comes only from term and not from hours, so updateTime(14, 5, 0) gives "2:05
        // AM".
        val timeSet: String = if (term == 1) {
            "PM"
        } else {
            "AM"
        }

        // Examples: 13 gives "1", 0 gives "12", 12 stays "12", 7 stays "7". Hours are not
        // zero-padded.
        val finalHours: String = when {
            hours > 12 -> "${hours - 12}"
            hours == 0 -> "${hours + 12}"
            else -> "$hours"
        }
        // Pads single-digit minutes, so updateTime(14, 5, 1) returns "2:05 PM" and updateTime(9,
        // 30, 0) returns "9:30 AM".
        val finalMins: String = if (mins < 10) "0$mins" else "$mins"
        return ("$finalHours:$finalMins $timeSet")
    }

    @Throws(Exception::class)
    fun convertDocumentToForm(context: Context, assessmentDom: Document): InspectionForm {
        // Expects an AssessmentForm element, a DriveDetails element and an EventGroups element
        // under the root. If one is absent, item(0) is null and the cast or the dereference
        // throws, which ends the conversion.
        val rootElement: Element = assessmentDom.documentElement
        // get ASSESSMENT FORM MAIN DETAILS
        val vehicleFormDetails =
            rootElement.getElementsByTagName("AssessmentForm").item(0) as Element
        // Reads the text of the first Title element: the value of its first child node.
        val assessmentFormTitle =
            vehicleFormDetails.getElementsByTagName("Title").item(0).childNodes.item(0).nodeValue
        val assessmentFormId = vehicleFormDetails.getElementsByTagName("AssessmentFormID")
            .item(0).childNodes.item(0).nodeValue
        val defaultOutput = vehicleFormDetails.getAttribute("defaultOutput")
        val version = vehicleFormDetails.getAttribute("version")
        val department = vehicleFormDetails.getAttribute("Department")
        var vehicleTypeId = vehicleFormDetails.getAttribute("VehicleTypeId")
        // getAttribute returns an empty string for a missing attribute, so a form without
        // VehicleTypeId is given type "2".
        if (vehicleTypeId.isEmpty()) vehicleTypeId = "2"

        // toInt and toFloat throw NumberFormatException on a non-numeric VehicleTypeId or version,
        // including a missing version; for example version "1.5" becomes 1.5f.
        val inspectionForm = InspectionForm(
            name = assessmentFormTitle,
            form_id = assessmentFormId,
            vehicle_type = vehicleTypeId.toInt(),
            version = version.toFloat(),
            report = defaultOutput,
            department = department,
            isActive = true
        )
        val roomDb = DbManager.getRoomDbInstance(context)
        // The value returned by the form insert is the key that links the rest. Pages store it as
        // text, details convert it to Int, and the category loop uses it to find page rows. It is
        // null when the database instance is null.
        val formId = roomDb?.formDao()?.insert(inspectionForm)
        println("FORM INSERTED")
        //--------------------FORM & PAGES---------------------- //
        // get ALL PAGES
        val pages = vehicleFormDetails.getElementsByTagName("Page")
        // Each Page's text becomes page_name and its pageID attribute becomes page_id. The
        // EventGroup loop below resolves its page attribute against these rows.
        for (i in 0 until pages.length) {
            val pageName = pages.item(i).childNodes.item(0).nodeValue                           //PageName Ex: <Page pageID="1">Defects & Notes</Page>
            val pageId = (pages.item(i) as Element).getAttribute("pageID")                      //pageID
            InspectionPages(
                page_name = pageName,
                page_id = pageId,
                inspection_form_id = formId.toString()
            ).let {
                roomDb?.pagesDao()?.insert(it)
            }
        }
        println("Pages INSERTED")
        //--------------------QUESTIONS & STYLES & OPTIONS---------------------- //
        // get question STYlES
        val questionStyles = ArrayList<QuestionStyle?>()
        val inputStyles = vehicleFormDetails.getElementsByTagName("InputStyle")
        if (inputStyles.length > 0) {
            for (i in 0 until inputStyles.length) {
                val currentStyle = (inputStyles.item(i) as Element).getAttribute("styleType")
                // An InputStyle with a missing or empty styleType attribute goes to the else
                // branch and stops the whole conversion with an exception.
                if (currentStyle != null && !currentStyle.isEmpty()) {
                    // styleType is matched case-insensitively against five names, so "onechoice"
                    // and "OneChoice" both map to ONE_CHOICE. Any other name gives null, and no
                    // style row is written for it.
                    val style =
                        when {
                            currentStyle.equals(
                                "OneChoice",
                                true
                            ) -> {
                                QuestionStyle(
                                    styleId = (inputStyles.item(i) as Element).getAttribute("styleId"),
                                    styleType = QuestionStyle.StyleType.ONE_CHOICE.toString()
                                )
                            }
                            currentStyle.equals(
                                "TwoChoice",
                                true
                            ) -> {
                                QuestionStyle(
                                    styleId = (inputStyles.item(i) as Element).getAttribute("styleId"),
                                    styleType = QuestionStyle.StyleType.TWO_CHOICE.toString()
                                )
                            }
                            currentStyle.equals(
                                "MultiChoice",
                                true
                            ) -> {
                                QuestionStyle(
                                    styleId = (inputStyles.item(i) as Element).getAttribute("styleId"),
                                    styleType = QuestionStyle.StyleType.MULTI_CHOICE.toString()
                                )
                            }
                            currentStyle.equals(
                                "MultiSelect",
                                true
                            ) -> {
                                QuestionStyle(
                                    styleId = (inputStyles.item(i) as Element).getAttribute("styleId"),
                                    styleType = QuestionStyle.StyleType.MULTI_SELECT.toString()
                                )
                            }
                            currentStyle.equals(
                                "Integer",
                                true
                            ) -> {
                                QuestionStyle(
                                    styleId = (inputStyles.item(i) as Element).getAttribute("styleId"),
                                    styleType = QuestionStyle.StyleType.INTEGER.toString()
                                )
                            }
                            else -> {
                                null
                            }
                        }

                    questionStyles.add(style)
                    if (style != null) {
                        roomDb?.questionStyleDao()?.insert(style)
                    }
                    //Get last inserted style to assign id to options
                    val lastStyle = roomDb?.questionStyleDao()?.getLastStyle()
                    val styleId = lastStyle?.id

                    println("STYLES INSERTED")
                    //--------------------OPTIONS---------------------- //
                    // get options
                    val options =
                        (inputStyles.item(i) as Element).getElementsByTagName("InputOption")

                    // Every InputOption nested in this InputStyle becomes an Options row pointing
                    // at that style row id.
                    for (j in 0 until options.length) {

                        val optionName = (options.item(j) as Element).getAttribute("optionName")
                        val optionId = (options.item(j) as Element).getAttribute("optionId")
                        // The optionValue attribute must be an integer; a missing or non-numeric
                        // value throws here and ends the conversion.
                        val optionValue =
                            (options.item(j) as Element).getAttribute("optionValue").toInt()

                        Options(
                            option = optionName,
                            option_id = optionId,
                            option_value = optionValue,
                            style_id = styleId
                        ).let {
                            roomDb?.optionDao()?.insert(it)
                        }
                    }
                    println("OPTIONS INSERTED")
                } else {
                    throw Exception("Form contains a style with a missing or empty styleId")
                }
            }
        }
        // --------------------------- Details ----------------------------- //
        // get Drive details
        val driveDetails = rootElement.getElementsByTagName("DriveDetails").item(0) as Element
        val title = driveDetails.getAttribute("titleDetail")
        // LOOP ON DETAILS FIELDS
        val fields = driveDetails.getElementsByTagName("Field")
        for (i in 0 until fields.length) {
            // A Field whose input attribute is missing or matches none of the names below keeps
            // TEXT.
            var fieldType = InspectionFormDetails.DetailType.TEXT
            val field = fields.item(i) as Element

            // Each branch is a whole-string, case-insensitive match, so "date" and "date_time" are
            // told apart and "TIME" selects TIME. getAttribute never returns null for a missing
            // attribute, so the null checks always pass and only the equals decides.
            when {
                field.getAttribute(
                    "input"
                ) != null && field.getAttribute("input").equals(
                    "ink",
                    true
                ) -> {
                    fieldType =
                        InspectionFormDetails.DetailType.INK
                }
                field.getAttribute(
                    "input"
                ) != null && field.getAttribute("input").equals(
                    "date",
                    true
                ) -> {
                    fieldType = InspectionFormDetails.DetailType.DATE
                }
                field.getAttribute(
                    "input"
                ) != null && field.getAttribute("input").equals(
                    "number",
                    true
                ) -> {
                    fieldType = InspectionFormDetails.DetailType.NUMBER
                }
                field.getAttribute(
                    "input"
                ) != null && field.getAttribute("input").equals(
                    "Time",
                    true
                ) -> {
                    fieldType = InspectionFormDetails.DetailType.TIME
                }
                field.getAttribute(
                    "input"
                ) != null && field.getAttribute("input").equals(
                    "map",
                    true
                ) -> {
                    fieldType = InspectionFormDetails.DetailType.MAP
                }
                field.getAttribute(
                    "input"
                ) != null && field.getAttribute("input").equals(
                    "busstopnumber",
                    true
                ) -> {
                    // "busstopnumber" is stored with the same MAP type as "map".
                    fieldType = InspectionFormDetails.DetailType.MAP
                }
                field.getAttribute(
                    "input"
                ) != null && field.getAttribute("input").equals(
                    "date_time",
                    true
                ) -> {
                    fieldType = InspectionFormDetails.DetailType.DATE_TIME
                }
            }
            val detail = formId?.let {

                // visible is true unless the attribute equals "false" in any case. required is
                // true only for "true" in any case, so a missing attribute gives false. input_type
                // holds the detail type name.
                InspectionFormDetails(
                    detailId = field.getAttribute("type"),
                    label = field.getAttribute("label"),
                    input_type = fieldType.toString(),
                    default_value = field.getAttribute("defaultValue"),
                    visible = !field.getAttribute("visible").equals("false", true),
                    required = field.getAttribute("required").toBoolean(),
                    form_id = it.toInt()
                )
            }
            if (detail != null)
                // detail is non-null only when formId is non-null, and formId came through
                // roomDb?., so roomDb cannot be null at this point.
                roomDb!!.formDetailsDao().insert(detail)
        }
        // --------------------------- Categories Groups ----------------------------- //
        // get Event groups
        val eventGroups = rootElement.getElementsByTagName("EventGroups").item(0) as Element
        // get event group Child groups

        val groupEventGroups = eventGroups.getElementsByTagName("EventGroup")
        // Each EventGroup becomes one QuestionCategory. Its page attribute is matched against the
        // pageID of this form's page rows to get the page's row id. formId!! throws if the form
        // insert gave no id.
        for (i in 0 until groupEventGroups.length) {
            //Get inserted page id
            val pageId = roomDb?.pagesDao()?.getIdByFormAndPageID(
                (groupEventGroups.item(i) as Element).getAttribute("page"),
                formId!!.toInt()
            )
            val oneGroup = groupEventGroups.item(i) as Element

            // choose FROM ONE GROUP ITS NAME
            val groupNameElement = oneGroup.getElementsByTagName("GroupName").item(0)
            val categoryTitle = groupNameElement.childNodes.item(0).nodeValue
            val category_id = (groupEventGroups.item(i) as Element).getAttribute("group_name_id")
            val category =
                QuestionCategory(category_name = categoryTitle, category_id = category_id, page = pageId)
            // The category's row id returned here becomes category_id on every question in this
            // group.
            val catId = roomDb?.questionCategoryDao()?.insert(category)?.toInt()

            // get event types
            val eventTypes = oneGroup.getElementsByTagName("EventTypes").item(0) as Element
            //ChildNodeList of event type
            val groupEventTypes = eventTypes.getElementsByTagName("EventType")

            // Two nested try blocks: an exception in the style lookup or in building one question
            // is printed and only that EventType is skipped, so the other questions in the group
            // are still inserted.
            for (j in 0 until groupEventTypes.length) {
                try {
                    // Questions reach their style by looking up the row whose styleId equals the
                    // EventType's inputStyle attribute. This is the attribute value stored with
                    // each QuestionStyle above.
                    val styledId = roomDb?.questionStyleDao()
                        ?.getIdByStyleId(
                            (groupEventTypes.item(j) as Element).getAttribute("inputStyle")
                        )
                    try {
                        val oneETGroup = groupEventTypes.item(j) as Element
                        val description =
                            oneETGroup.getElementsByTagName("Description").item(0).childNodes.item(
                                0
                            ).nodeValue
                        val question_id: String = oneETGroup.getAttribute("et_name_id")
                        // Both flags compare with exact case, so "True" gives true while "true" or
                        // a missing attribute gives false.
                        val isSafetyIssue: Boolean =
                            oneETGroup.getAttribute("isSafetyIssue") == "True"
                        val mandatory: Boolean =
                            oneETGroup.getAttribute("mandatory") == "True"
                        val label: String = oneETGroup.getAttribute("label")

                        Questions(
                            question = description,
                            question_id = question_id,
                            category_id = catId,
                            style_id = styledId,
                            safety_issue = isSafetyIssue,
                            mandatory = mandatory,
                            label = label
                        ).let {
                            roomDb?.questionsDao()?.insert(it)
                        }
                    } catch (e: Exception) {
                        println(e.message)
                    }

                } catch (e: Exception) {
                    println(e.message)
                    continue
                }
            }
            println("Category & Questions inserted")
        }
        // Returns the entity built from the form attributes near the top of this method.
        return inspectionForm
    }

    fun convertToDocument(xmlString: String?): Document? {
        // A null string gives null after a console line. Any exception from the parser is caught
        // and also gives null, so callers get null both for no input and for malformed XML.
        try {
            if (xmlString != null) {
                val factory = DocumentBuilderFactory.newInstance()
                // Disable external entities where the parser supports these features
                try {
                    // A parser that does not recognise one of these features throws
                    // ParserConfigurationException. That is ignored and parsing continues with the
                    // parser's defaults.
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
                } catch (e: ParserConfigurationException) {
                    // parser does not support these features
                }
                val builder = factory.newDocumentBuilder()
                val inputSource = InputSource(StringReader(xmlString))
                return builder.parse(inputSource)
            } else {
                println("XML String null")
            }
        } catch (e: Exception) {
            e.message
        }

        return null
    }


    /**
     * Function to serialize json to kotlin object list
     *
     * @param response response string
     * @return List of objects
     */
    inline fun <reified T> getListFromResponse(response: String): List<T> {
        // Because T is reified in an inline function, the anonymous TypeToken records the full
        // List<T> type at each call site. Gson needs this type since generic arguments are erased
        // at runtime.
        return Gson().fromJson(response, object : TypeToken<List<T>>() {}.type)
    }

    /**
     * Function to serialize json to kotlin object
     *
     * @param response response string
     * @return Parsed object
     */
    inline fun <reified T> getObjectFromResponse(response: String): T {
        // Same approach as getListFromResponse for a single object, so T can itself be a generic
        // type such as a map.
        return Gson().fromJson(response, object : TypeToken<T>() {}.type)
    }

    // Function to get real file path from uri
    fun getFilePathFromContentUri(mContext: Activity, uri: Uri): String {
        val filePath: String
        // For content URIs the path comes from the MediaStore DATA column of the first row
        // returned; any other scheme, such as file, returns the URI's path part unchanged.
        filePath = if ("content" == uri.scheme) {
            val cursor: Cursor =
                mContext.contentResolver.query(uri, arrayOf(MediaStore.Images.ImageColumns.DATA), null, null, null)!!
            cursor.moveToFirst()
            cursor.getString(0).also {
                Log.d("Image Path", "Chosen path = $it")
                cursor.close()
            }
        } else
            uri.path.toString().also {
                Log.d("Image Path", "Chosen path = $it")
            }
        return filePath
    }

    /**
     *Stores the form details of the selected vehicle in preferences
     */
    fun setUpdateFormDetails(mContext: Context) {
        val roomDb = DbManager.getRoomDbInstance(mContext)
        val sharedPreferences =
            mContext.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)
        // Chain of lookups: the saved vehicle_id gives the vehicle's type id, the type id gives
        // the form, and the form's fields are copied into the preferences.
        val vehicleTypeId = roomDb?.vehicleDao()?.findVehicleTypeId(
            sharedPreferences.getString("vehicle_id", "").toString()
        )

        if (!vehicleTypeId.isNullOrEmpty()) {
            // vehicleTypeId must be numeric, or toInt throws. When no form matches the type, let
            // does not run and the earlier form_* values stay as they were.
            roomDb!!.formDao().getFormId(vehicleTypeId.toInt())?.let {
                sharedPreferences.edit().putString("form_name", it.name)
                    .apply()
                sharedPreferences.edit().putString("form_id", it.form_id)
                    .apply()
                // form_index holds the database row id, while form_id holds the form's own
                // AssessmentFormID text.
                sharedPreferences.edit().putString("form_index", it.id.toString())
                    .apply()

                // Formats with one decimal in the default locale, so 2.0f becomes "2.0" in an
                // English locale.
                sharedPreferences.edit()
                    .putString("form_version", String.format("%.1f", it.version))
                    .apply()
            }
        }
    }

    fun getDivision(
        mContext: Context,
        unit: (isSuccess: Boolean, isUpdate: Boolean, message: String) -> Unit
    ) {
        val sharedPreferences =
            mContext.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)
        // A missing key reads as "", which is not "Y", so only users granted the all-division view
        // trigger the request.
        val isAllDivisionView = sharedPreferences.getString("viewPermission", "")
        if (isAllDivisionView.equals("Y", true)) {
            // The connectivity check runs the blocking socket probe on the calling thread before
            // the request is queued.
            if (isInternetConnected(mContext)) {
                val mProgressBar = getProgressDialog(mContext)
                mProgressBar.setMessage("Getting Divison list...")
                mProgressBar.show()

                val call = RetrofitClient.instance.getDivisonlist(
                    sharedPreferences.getString(
                        "user-token", ""
                    )
                )
                // Retrofit runs the request on its own thread and delivers onResponse or onFailure
                // later. This method returns before the callback is invoked.
                call.enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        // The dialog is dismissed first in both the response path and the failure
                        // path, before unit is invoked.
                        mProgressBar.dismiss()
                        if (response.isSuccessful) {
                            if (response.body() != null) {
                                try {
                                    // The body can be read only once. Its "data" field holds the
                                    // JSON text of the division list, and that raw text is what
                                    // the callback receives when the list changed.
                                    val responseJson = JSONObject(response.body()!!.string())
                                    val data = responseJson.getString("data")

                                    // The previous set is copied out before the new set overwrites
                                    // it just below, so the comparison uses the old values.
                                    val existingValues: Set<String>? =
                                        sharedPreferences.getStringSet("allDivision", null)
                                    val previousDivisions: MutableList<String?> = ArrayList()
                                    if (existingValues != null)
                                        previousDivisions.addAll(existingValues)

                                    val modeListType = object : TypeToken<List<DivisonModel?>?>() {}.type
                                    val divisionList = Gson().fromJson<List<DivisonModel>>(data, modeListType)


                                    val mainList = divisionList.map { it.divisionName }
                                    // commit() writes synchronously, so the cached set is saved
                                    // before the callback runs.
                                    sharedPreferences.edit()
                                        .putStringSet("allDivision", HashSet(mainList)).commit()

                                    // A change is reported when the counts differ or a previous
                                    // name is missing from the new list. For example, old {A, B}
                                    // and new [A, C] report an update, while old {A, B} and new
                                    // [B, A] give unit(true, false, "").
                                    if (previousDivisions.size != mainList.size) {
                                        unit(true, true, data)
                                    } else if (!checkIfListsAreSame(previousDivisions, mainList)) {
                                        unit(true, true, data)
                                    } else {
                                        unit(true, false, "")
                                    }
                                } catch (e: JSONException) {
                                    unit(false, false, e.message ?: "Api Failure")
                                }
                            }
                        } else {
                            // The status code becomes a message through the non-toast
                            // manageResponseCode, so a 401 here does not log the user out.
                            val code = response.code()
                            val error: String = manageResponseCode(code)
                            unit(false, false, error)
                        }
                    }

                    // Covers transport errors such as no connection or a timeout, and passes the
                    // throwable's message, or "Api Failure" when it has none.
                    override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                        mProgressBar.dismiss()
                        throwable.printStackTrace()
                        unit(false, false, throwable.message ?: "Api Failure")
                    }
                })
            }
        } else {
            // Users without the all-division permission get a success with no update and no
            // network call.
            unit(true, false, "")
        }
    }

    /**
     * Checks only that every item of the first list is in the second. The caller first checks that
     * the sizes are equal, which for distinct names means the two contain the same names in any
     * order.
     */
    private fun checkIfListsAreSame(firstList: List<String?>, secondList: List<String?>): Boolean {
        for (i in firstList.indices) {
            if (!secondList.contains(firstList[i])) {
                return false
            }
        }
        return true
    }

    fun saveVehiclesDataInDB(
        model: MasterDataModel,
        mContext: Context,
        showProgress: Boolean,
        unit: (isSuccess: Boolean, message: String) -> Unit
    ) {
        // Runs on the calling thread. When showProgress is false, no dialog is created and the
        // finally block skips dismissing one.
        var mProgressBar: ProgressDialog? = null
        if (showProgress) {
            mProgressBar = getProgressDialog(mContext)
            mProgressBar.setMessage("Inserting vehicles data in database...")
            mProgressBar.show()
        }
        var isSuccess = false
        var message: String? = null
        try {
            val vehiclesDao = DbManager.getRoomDbInstance(mContext)?.vehicleDao()
            val vehicleTypeDao = DbManager.getRoomDbInstance(mContext)?.vehicleTypeDao()

            // Clears both tables before inserting, so the result holds only the types and vehicles
            // in this model.
            vehiclesDao?.deleteAll()
            vehicleTypeDao?.deleteAll()

            val vehicleTypes = ArrayList<VehicleType>()
            model.vehicleTypes.forEach { itType ->
                vehicleTypes.add(
                    VehicleType(
                        0,
                        typeId = itType.id,
                        typeName = itType.description,
                        group_id = 1,
                        null
                    )
                )
            }

            vehicleTypeDao?.insertAll(vehicleTypes)

            val vehicles = ArrayList<com.pelnerel.dvi.database.entity.Vehicles>()
            model.vehicles.forEach { vehicle ->
                if (vehicle.vehicleDescription.contains(vehicle.vehicleName)) {
                    vehicles.add(
                        com.pelnerel.dvi.database.entity.Vehicles(
                            0,
                            type_id = vehicle.fkAssetTypeId,
                            vehicle_id = vehicle.vehicleId,
                            vehicle_name = vehicle.vehicleName,
                            vehicle_desc = vehicle.vehicleDescription,
                            group_id = 1,
                            null
                        )
                    )
                } else {
                    vehicles.add(
                        com.pelnerel.dvi.database.entity.Vehicles(
                            0,
                            type_id = vehicle.fkAssetTypeId,
                            vehicle_id = vehicle.vehicleId,
                            vehicle_name = vehicle.vehicleName,
                            vehicle_desc = "${vehicle.vehicleName},${vehicle.vehicleDescription}",
                            group_id = 1,
                            null
                        )
                    )
                }
            }
            vehiclesDao?.insertAll(vehicles)
            isSuccess = true
            message = "inserted"
        } catch (e: Exception) {
            message = e.message ?: e.toString()
        } finally {
            if (showProgress && mProgressBar != null) {
                mProgressBar.dismiss()
            }
            // Called once from finally, on success or after an exception inside the try. message
            // is set on both paths, so the !! holds.
            unit(
                isSuccess,
                message!!
            )
        }
    }

    fun isTablet(context: Context): Boolean {
        // True for the large and xlarge screen-size buckets; normal and small screens
        // give false.
        val xlarge =
            context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_XLARGE
        val large =
            context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_LARGE
        // The infix "and" binds tighter than ==, so each check masks screenLayout down to its size
        // bits before comparing. The other flags packed into screenLayout therefore do not change
        // the result.
        return xlarge || large
    }

}
