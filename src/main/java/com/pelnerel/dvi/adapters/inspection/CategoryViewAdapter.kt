/*
 * Binds each QuestionCategory to a row and handles row taps. A tap leaves that category as the
 * only selected one, sends its id to viewModel.categoryId and rebinds every row so the grey
 * background follows it.
 */
package com.pelnerel.dvi.adapters.inspection

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnerel.dvi.R
import com.pelnerel.dvi.database.entity.QuestionCategory
import com.pelnerel.dvi.databinding.ItemInspectionCategoryListBinding
import com.pelnerel.dvi.fragments.inspection.CategoriesViewModel

/**
 * One row per category: its name, a flag when it holds an unsatisfactory answer, and the count of
 * mandatory questions still to answer. The selected row keeps its list index in selectedPos.
 */
class CategoryViewAdapter(
    internal val mContext: Activity,
    internal val mList: List<QuestionCategory>,
    private val viewModel: CategoriesViewModel
) : RecyclerView.Adapter<CategoryViewAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val mBinding =
            ItemInspectionCategoryListBinding.inflate(LayoutInflater.from(mContext), parent, false)
        return MyViewHolder(mBinding)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.mBinding.tvCategoryName.text = mList[position].category_name
        // INVISIBLE keeps the flag's space, so names stay aligned on rows without a flag.
        holder.mBinding.ivFlag.visibility = if (mList[position].negative) View.VISIBLE else View.INVISIBLE
        holder.mBinding.noMandatory.text = mList[position].mandatoryQuesCount.toString()
        holder.mBinding.noMandatory.visibility =
            if (mList[position].mandatoryQuesCount > 0) View.VISIBLE else View.INVISIBLE
        // A row is grey only when its item's selectedPos equals its own position. A tapped item
        // stores its position and all others store -1, which no position matches.
        holder.mBinding.rootCatView.setBackgroundColor(
            ContextCompat.getColor(
                mContext,
                if (mList[position].selectedPos == position) R.color.color_btn_Grey else R.color.white
            )
        )
    }

    override fun getItemCount() = mList.size

    inner class MyViewHolder(internal var mBinding: ItemInspectionCategoryListBinding) :
        RecyclerView.ViewHolder(mBinding.root) {

        init {
            mBinding.rootCatView.setOnClickListener {
                // Tapping row 2 sets rows 0, 1 and 3 to -1 and row 2 to 2, so only row 2 binds
                // grey.
                mList.forEach { it.selectedPos = -1 }
                mList[adapterPosition].selectedPos = adapterPosition
                viewModel.categoryId.value = mList[adapterPosition].id
                // Every row rebinds, because the row that was grey before must turn white again.
                notifyDataSetChanged()
            }
        }
    }
}
