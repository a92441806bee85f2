package com.pelnerel.dvi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.pelnerel.dvi.fragments.StartTripDialog
import com.pelnerel.dvi.fragments.VehicleInspectionDialog
import com.pelnerel.dvi.models.FormsListModel
import com.pelnerel.dvi.models.MasterDataModel
import com.pelnerel.dvi.network.RetrofitClient
import com.pelnerel.dvi.utils.CommonFun
import com.pelnerel.dvi.utils.HelperUtils
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import java.time.Duration
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit

/** The operator's logged-in state and the host's part of the inspection screens. */
object OperatorSteps {
    val context: Context get() = ApplicationProvider.getApplicationContext()
    val prefs: SharedPreferences get() = context.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)

    /** Operator 1001 logs in, with the vehicles of both divisions and the forms in Room. */
    fun logIn() {
        StandIn.logIn("1001", "drive123", setOf("10", "20"))
        StandIn.loadVehiclesAndForms()
    }

    /** Like StandIn.waitFor, but lets the main looper's clock run on, for delayed posts. */
    fun runUntil(seconds: Int = 30, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** Lays a list out tall enough that every row is bound; returns the rows by position. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 4000)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** The signature pad started by [caller]: a stroke, Save, and its result handed back. */
    fun sign(caller: Activity) {
        val started = shadowOf(caller).nextStartedActivityForResult
        shadowOf(caller).nextStartedActivity // the same start, off the list of plain starts
        val pad = Robolectric.buildActivity(SignatureActivity::class.java, started.intent).setup().visible().get()
        val view = pad.mPaintView!!
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 400, 200)
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200f, 120f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200f, 120f, 0))
        pad.onOptionsItemSelected(RoboMenuItem(R.id.itemSave))
        shadowOf(caller).receiveResult(started.intent, shadowOf(pad).resultCode, shadowOf(pad).resultIntent)
    }

    fun started(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    /** VehicleInspectionDialog, shown while no vehicle is chosen: the vehicle by its description. */
    fun pickVehicle(pre: PreInspectionActivity, desc: String) {
        val pick = pre.supportFragmentManager.findFragmentByTag("searchVehicle") as VehicleInspectionDialog
        pick.requireView().findViewById<EditText>(R.id.textInputLayout).setText(desc)
        pick.requireView().findViewById<View>(R.id.findVehicleBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The drive-details field with this hint. */
    fun field(rows: List<View>, hint: String): EditText =
        rows.first { it.findViewById<TextInputLayout>(R.id.textInputLayout).hint == hint }.findViewById(R.id.editText)

    /** The ink row's signature pad, signed. */
    fun signDriveDetails(pre: PreInspectionActivity, rows: List<View>) {
        rows.first { it.findViewById<View>(R.id.llSignature).visibility == View.VISIBLE }
            .findViewById<View>(R.id.signature).performClick()
        sign(pre)
    }

    /** The dialog fragment shown under [tag], once it is up. */
    inline fun <reified T : DialogFragment> shown(activity: AppCompatActivity, tag: String = "AlertDialog"): T {
        StandIn.waitFor { (activity.supportFragmentManager.findFragmentByTag(tag) as? T)?.isResumed == true }
        return activity.supportFragmentManager.findFragmentByTag(tag) as T
    }

    fun startMileage(trip: InspectionTripActivity, mileage: String) {
        val start = shown<StartTripDialog>(trip).requireView()
        start.findViewById<EditText>(R.id.et_startMileage).setText(mileage)
        start.findViewById<View>(R.id.btn_SaveEndMileage).performClick()
    }

    /**
     * A box truck with no open issues through pre-inspection and the trip screen: its first page
     * opened with the start mileage; the intent that opens InspectionActivity.
     */
    fun openFirstPage(): Intent {
        val pre = Robolectric.buildActivity(PreInspectionActivity::class.java).setup().get()
        pickVehicle(pre, "T14 box truck")
        val rows = rows(pre.findViewById(R.id.rcvForm))
        field(rows, "Odometer").setText("30200")
        field(rows, "Trailer No").setText("NONE")
        signDriveDetails(pre, rows)
        pre.findViewById<View>(R.id.inspectionButton).performClick()
        val trip = Robolectric.buildActivity(InspectionTripActivity::class.java, started(pre)).setup().get()
        StandIn.waitFor { trip.mBinding.container.childCount > 0 }
        trip.mBinding.container.getChildAt(0).performClick()
        startMileage(trip, "30200")
        StandIn.waitFor { shadowOf(trip).peekNextStartedActivity() != null }
        return started(trip)
    }

}
