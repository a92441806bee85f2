/*
 * RecyclerView adapter showing one checkable row per DivisonModel, with rows inflated from the
 * hosting Fragment's context. Tapping a row flips that model's isChecked in mList and rebinds only
 * that position. mList therefore holds the selection state.
 */
package com.pelnerel.dvi.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelnerel.dvi.databinding.ItemDivisionBinding
import com.pelnerel.dvi.models.DivisonModel

class DivisionAdapters(
    internal val mContext: Fragment,
    internal val mList: MutableList<DivisonModel>
) : RecyclerView.Adapter<DivisionAdapters.ViewHolder?>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val mInflate: ItemDivisionBinding =
            ItemDivisionBinding.inflate(LayoutInflater.from(mContext.requireContext()), parent, false)
        return ViewHolder(mInflate)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.mBinding.textDivison.text = mList[position].divisionName
        holder.mBinding.textDivison.isChecked = mList[position].isChecked
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    inner class ViewHolder(mBinding: ItemDivisionBinding) : RecyclerView.ViewHolder(mBinding.rootCatView) {
        internal var mBinding: ItemDivisionBinding = mBinding

        init {

            // Example: tapping the row at position 2 while isChecked is false sets it to true, and
            // notifyItemChanged(2) reruns onBindViewHolder to update the view.
            this.mBinding.textDivison.setOnClickListener {
                mList[adapterPosition].isChecked = !mList[adapterPosition].isChecked
                notifyItemChanged(adapterPosition)
            }

        }
    }

}
