/*
 * Binds each InspectionEvents record to a row of a past-inspection list: group name, an icon for
 * safety versus other issues, the event description, the comment text, and a marker shown for one
 * resolution status. MyViewHolder keeps the inflated binding so onBindViewHolder can set views
 * directly, and there is one row per mList entry.
 */
package com.pelnerel.dvi.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnerel.dvi.R
import com.pelnerel.dvi.databinding.ItemPreviousInspectionBinding
import com.pelnerel.dvi.models.InspectionEvents
import com.pelnerel.dvi.utils.CommonFun

class PreviousInspectionAdapter(internal var context: Context, internal var mList: List<InspectionEvents>) : RecyclerView.Adapter<PreviousInspectionAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PreviousInspectionAdapter.MyViewHolder {
        val binding = ItemPreviousInspectionBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        return MyViewHolder(binding)
    }

    override fun onBindViewHolder(myViewHolder: PreviousInspectionAdapter.MyViewHolder, position: Int) {
        // The parse expects startTime as day/month/year with a 12-hour clock and an AM/PM marker.
        val date = CommonFun.dateParse("dd/MM/yyyy hh:mm:ss a", mList[position].startTime)
        CommonFun.dateFormatter("MMM dd", date)
        CommonFun.dateFormatter("hh:mm a", date)

        myViewHolder.mBinding.issueCategory.text = mList[position].groupName
        // The comparison ignores case, so "y" or "Y" selects ic_error and any other value gets
        // ic_warning.
        if (mList[position].isSafetyIssue.equals("Y", ignoreCase = true)) {
            myViewHolder.mBinding.imageIssueType.setImageDrawable(context.getDrawable(R.drawable.ic_error))
        } else
            myViewHolder.mBinding.imageIssueType.setImageDrawable(context.getDrawable(R.drawable.ic_warning))

        myViewHolder.mBinding.issueReportDes.text = mList[position].eventDescription
        // A null inputValue shows as empty text, not as the word "null".
        myViewHolder.mBinding.issueCommentDesc.text = mList[position].inputValue ?: ""

        // The marker shows only when isResolved is exactly "4". GONE is set explicitly because a
        // recycled row may still show the marker from an earlier binding.
        if (mList[position].isResolved.equals("4")) {
            myViewHolder.mBinding.tvVsto.visibility = View.VISIBLE
        } else
            myViewHolder.mBinding.tvVsto.visibility = View.GONE
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    inner class MyViewHolder(itemView: ItemPreviousInspectionBinding) : RecyclerView.ViewHolder(itemView.root) {
        internal var mBinding: ItemPreviousInspectionBinding

        init {
            this.mBinding = itemView
        }
    }
}
