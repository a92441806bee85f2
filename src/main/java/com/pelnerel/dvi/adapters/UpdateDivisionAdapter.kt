/*
 * Shows a checkable list of DivisonModel entries and lets the user flip each entry's isChecked by
 * tapping it. The flag lives on the model objects in mList, so any holder of the same list sees
 * the selection, while onBindViewHolder only mirrors divisionName and isChecked onto the row.
 */
package com.pelnerel.dvi.adapters

import android.app.Fragment
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnerel.dvi.databinding.ItemDivisionBinding
import com.pelnerel.dvi.models.DivisonModel

class UpdateDivisionAdapter(
    internal val mContext: Fragment,
    internal val mList: List<DivisonModel>
) : RecyclerView.Adapter<UpdateDivisionAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflation takes its context from the fragment's activity, so the fragment must be
        // attached when rows are created.
        val binding: ItemDivisionBinding = ItemDivisionBinding.inflate(
            LayoutInflater.from(mContext.activity),
            parent,
            false
        )

        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.mBinding.textDivison.text = mList[position].divisionName
        holder.mBinding.textDivison.isChecked = mList[position].isChecked
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    inner class ViewHolder(itemView: ItemDivisionBinding) :
        RecyclerView.ViewHolder(itemView.rootCatView) {

        internal var mBinding: ItemDivisionBinding

        init {
            this.mBinding = itemView

            // Toggle the division's checked state on tap
            itemView.textDivison.setOnClickListener {
                // The model is changed first, and notifyItemChanged then rebinds the row from
                // mList, so the check mark always follows the model rather than the view's own
                // state.
                mList[adapterPosition].isChecked = !mList[adapterPosition].isChecked
                notifyItemChanged(adapterPosition)
            }
        }
    }
}
