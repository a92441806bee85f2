/*
 * Shows each MandatoryQuestion as a row pairing its category with all its questions on one line.
 * onCreateViewHolder inflates a row binding and wraps it in MyViewHolder, and onBindViewHolder
 * fills that binding's two text views from mList at the given position.
 */
package com.pelnerel.dvi.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnerel.dvi.databinding.ItemMandatoryQuesBinding
import com.pelnerel.dvi.models.MandatoryQuestion

class MandatoryQuesAdapter(internal var context: Context, internal var mList: List<MandatoryQuestion>) : RecyclerView.Adapter<MandatoryQuesAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MandatoryQuesAdapter.MyViewHolder {
        val binding = ItemMandatoryQuesBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        return MyViewHolder(binding)
    }

    override fun onBindViewHolder(myViewHolder: MandatoryQuesAdapter.MyViewHolder, position: Int) {
        // c indexes the position's questions, and a separator goes in only before indexes after 0,
        // so ["Brakes", "Lights"] becomes "Brakes, Lights"; an empty question list leaves the
        // description empty.
        var c = 0
        val sb = StringBuilder()
        if (mList.isNotEmpty()) {
            // Join the category's questions into one comma-separated line
            val questionsSize = mList[position].questions.size
            myViewHolder.mBinding.issueCategory.text = mList[position].category
            while (c < questionsSize) {
                if (c != 0) {
                    sb.append(", ")
                }
                sb.append(mList[position].questions[c])
                c++
            }
            myViewHolder.mBinding.issueDes.text = sb
        }
    }

    /**
     * Rows map one to one onto mList entries.
     */
    override fun getItemCount(): Int {
        return mList.size
    }

    inner class MyViewHolder(itemView: ItemMandatoryQuesBinding) : RecyclerView.ViewHolder(itemView.root) {
        internal var mBinding: ItemMandatoryQuesBinding = itemView

    }
}
