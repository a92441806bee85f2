/*
 * Lists InspectionEvents as vehicle issue rows and opens IssueFixActivity when a row is tapped.
 * onCreateViewHolder inflates issues_row_item, MyViewHolder looks up its views once by id, and
 * onBindViewHolder fills them from issuesList. A tap stores the tapped event in
 * VehicleIssuesActivity.selectedIssue before starting the activity, so that static field is the
 * hand-off between the two screens.
 */
package com.pelnerel.dvi.adapters

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnerel.dvi.IssueFixActivity
import com.pelnerel.dvi.R
import com.pelnerel.dvi.VehicleIssuesActivity
import com.pelnerel.dvi.models.InspectionEvents

class VehicleIssuesAdapter(
    val context: Activity,
   var issuesList: List<InspectionEvents>
) :
    RecyclerView.Adapter<VehicleIssuesAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.issues_row_item, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val events = issuesList[position];
        holder.title.text = events.groupName
        holder.desc.text = events.eventDescription

        when {
            // This match is case-sensitive, unlike PreviousInspectionAdapter: only "Y" gives
            // ic_error, and "y" shows ic_warning.
            events.isSafetyIssue == "Y" -> holder.priority.setImageResource(R.drawable.ic_error)
            else -> holder.priority.setImageResource(R.drawable.ic_warning)
        }

        // startTime is shown exactly as stored, without date parsing.
        holder.date.text = events.startTime
        when {
            // Both branches set visibility, so a recycled holder never keeps the marker from its
            // previous row.
            events.isResolved.equals("4") -> holder.verifiedStatus.visibility = View.VISIBLE
            else -> holder.verifiedStatus.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return issuesList.size
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        private var mView: View
        private val mContext: Activity
        var title: TextView
        var desc: TextView
        var verifiedStatus: TextView
        var priority: ImageView
        var date: TextView


        init {
            mContext = context
            mView = view
            // The whole row takes taps, and onClick below handles them.
            itemView.setOnClickListener(this)

            // The lookups run once per holder, so binding a row only assigns values.
            title = mView.findViewById<TextView>(R.id.issueCategory)
            desc = mView.findViewById<TextView>(R.id.issueDescription)
            verifiedStatus = mView.findViewById<TextView>(R.id.tv_vsto)
            priority = mView.findViewById<ImageView>(R.id.priorityIcon)
            date = mView.findViewById<TextView>(R.id.issueDate)

        }

        override fun onClick(v: View?) {

            // The intent carries no extras, so the issue has to be handed over through
            // VehicleIssuesActivity.selectedIssue before the launch.
            VehicleIssuesActivity.selectedIssue = issuesList[adapterPosition]
            val intent = Intent(mContext, IssueFixActivity::class.java)
            // Request code 100 tags this launch when its result comes back to the activity's
            // onActivityResult.
            mContext.startActivityForResult(intent, 100)
        }
    }
}
