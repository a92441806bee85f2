/*
 * RecyclerView adapter that edits the value of each LabelModel in place. A row whose label is
 * "Comment" shows the newComment field; other rows show etComment inside txtComment, with the
 * label as the hint. In IssueFixActivity the fields are non-focusable and transparent. Elsewhere,
 * text watchers copy trimmed text back into mList, gated by isEdit so that binding does not
 * overwrite the data.
 */
package com.pelnerel.dvi.adapters

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnerel.dvi.IssueFixActivity
import com.pelnerel.dvi.databinding.ItemCommentSectionBinding
import com.pelnerel.dvi.models.LabelModel

class CommentAdapter(
    internal val mContext: Context,
    internal val mList: MutableList<LabelModel>
) : RecyclerView.Adapter<CommentAdapter.ViewHolder?>() {

    /**
     * One flag for the whole adapter, not one per row.
     */
    var isEdit = false
    /**
     * The row is inflated with the parent for layout params but not attached, since RecyclerView
     * attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val mInflate: ItemCommentSectionBinding =
            ItemCommentSectionBinding.inflate(LayoutInflater.from(mContext), parent, false)
        return ViewHolder(mInflate)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        isEdit = false
        // The match ignores case: a label of "COMMENT" goes to newComment, while "Remarks" becomes
        // the hint of txtComment.
        if (mList[position].label.equals("Comment", true)) {
            holder.mBinding.newComment.setText(mList[position].value)
            holder.mBinding.newComment.visibility = View.VISIBLE
            holder.mBinding.txtComment.visibility = View.GONE
        } else {
            holder.mBinding.txtComment.hint = mList[position].label
            holder.mBinding.etComment.setText(mList[position].value)
            holder.mBinding.newComment.visibility = View.GONE
            holder.mBinding.txtComment.visibility = View.VISIBLE
        }

        // setText during binding fires the text watchers, so write-back is off while a row is
        // bound and on again once it is, for every row the user edits.
        isEdit = true

    }

    override fun getItemCount(): Int {
        return mList.size
    }

    inner class ViewHolder(mBinding: ItemCommentSectionBinding) :
        RecyclerView.ViewHolder(mBinding.root) {
        internal var mBinding: ItemCommentSectionBinding = mBinding

        init {
            // Comments are read-only on the issue fix screen
            if (mContext is IssueFixActivity) {
                this.mBinding.etComment.isClickable = false
                this.mBinding.etComment.isFocusable = false
                this.mBinding.newComment.isClickable = false
                this.mBinding.newComment.isFocusable = false
                this.mBinding.newComment.setBackgroundColor(
                    ContextCompat.getColor(
                        mContext,
                        android.R.color.transparent
                    )
                )
                this.mBinding.txtComment.setBoxBackgroundColor(
                    ContextCompat.getColor(
                        mContext,
                        android.R.color.transparent
                    )
                )
            } else {
                // Watchers are attached once per holder, not per bind; they read adapterPosition
                // when the text changes, so a recycled holder writes into the row it currently
                // shows.
                this.mBinding.etComment.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                    }

                    override fun afterTextChanged(mEdit: Editable) {
                        if (isEdit) {
                            // Stores the trimmed text: typing " ok " saves "ok", though the field
                            // still shows the spaces.
                            mList[adapterPosition].value =
                                this@ViewHolder.mBinding.etComment.text.toString().trim()
                        }
                    }
                })

                this.mBinding.newComment.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                    }

                    override fun afterTextChanged(mEdit: Editable) {
                        if (isEdit) {
                            // Same write-back for the Comment row's newComment field.
                            mList[adapterPosition].value =
                                this@ViewHolder.mBinding.newComment.text.toString().trim()
                        }
                    }
                })
            }


        }
    }
}
