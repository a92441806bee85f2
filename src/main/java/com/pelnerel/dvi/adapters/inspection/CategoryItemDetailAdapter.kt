/*
 * Shows a list of Questions as inspection rows with satisfactory and unsatisfactory buttons, and
 * records each answer as an Events entry in the shared AssessmentData.allSessionEvents map, keyed
 * by question_id. On bind, a row takes its answer back from that map when the event belongs to the
 * activity's current category. Clicks change the question's flags and the map entry, then call
 * updateCategoriesUI. That method updates the negative flag and the remaining mandatory count of
 * the selected category in the InspectionPagesFragment tagged "catFragment". An unsatisfactory
 * click also opens IssueReportActivity, and updateCancelledQuestion undoes an unsatisfactory
 * answer, so mContext must be an InspectionActivity or the casts throw.
 */
package com.pelnerel.dvi.adapters.inspection

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnerel.dvi.InspectionActivity
import com.pelnerel.dvi.IssueReportActivity
import com.pelnerel.dvi.R
import com.pelnerel.dvi.database.entity.Questions
import com.pelnerel.dvi.database.entity.assessment.Events
import com.pelnerel.dvi.databinding.ItemInspectionDetailsBinding
import com.pelnerel.dvi.fragments.inspection.InspectionPagesFragment
import com.pelnerel.dvi.utils.AssessmentData
import com.pelnerel.dvi.utils.CommonFun
import java.util.Calendar

/**
 * The Questions objects in mList are changed in place as answers change, so their isSatisfactory
 * and isUnSatisfactory flags carry each row's state between binds.
 */
class CategoryItemDetailAdapter(
    internal val mContext: Activity,
    internal var mList: List<Questions>
) : RecyclerView.Adapter<CategoryItemDetailAdapter.MyViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val mBinding =
            ItemInspectionDetailsBinding.inflate(LayoutInflater.from(mContext), parent, false)
        return MyViewHolder(mBinding)
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A stored event overrides the row's flags only when its category_id matches the
        // activity's current categoryId; otherwise the list's own flags are shown unchanged.
        if(AssessmentData.allSessionEvents.containsKey(mList[position].question_id)){
            val event = AssessmentData.allSessionEvents[mList[position].question_id]!!
            if((mContext as InspectionActivity).viewModel.categoryId.value == event.category_id) {
                mList[position].isSatisfactory = event.isSatisfactory
                mList[position].isUnSatisfactory = event.isUnSatisfactory
            }
        }

        holder.mBinding?.issueCategory?.text = mList[position].question
        // A selected button is green with white text and an unselected one is grey with black
        // text; both branches set both values, so a recycled view never keeps the previous row's
        // look.
        if (mList[position].isSatisfactory) {
            holder.mBinding?.satisfactoryButton?.run {
                setTextColor(ContextCompat.getColor(mContext, R.color.white))
                backgroundTintList = ContextCompat.getColorStateList(mContext, R.color.appGreen)
            }
        } else {
            holder.mBinding?.satisfactoryButton?.run {
                setTextColor(ContextCompat.getColor(mContext, R.color.black))
                backgroundTintList = ContextCompat.getColorStateList(mContext, R.color.color_btn_Grey)
            }
        }

        if (mList[position].isUnSatisfactory) {
            holder.mBinding?.unSatisfactoryButton?.run {
                setTextColor(ContextCompat.getColor(mContext, R.color.white))
                backgroundTintList = ContextCompat.getColorStateList(mContext, R.color.appGreen)
            }
        } else {
            holder.mBinding?.unSatisfactoryButton?.run {
                setTextColor(ContextCompat.getColor(mContext, R.color.black))
                backgroundTintList = ContextCompat.getColorStateList(mContext, R.color.color_btn_Grey)
            }
        }

        // Binding the last row refreshes only the category's negative flag, because mandatory is
        // false and the count branch is skipped; this runs on every rebind of that row, including
        // those from notifyItemChanged.
        if(position == mList.size-1){
            updateCategoriesUI(false)
        }
        // mandatory is a nullable Boolean, so null counts as not mandatory; the background is
        // cleared in the else branch because row views are reused.
        if (mList[position].mandatory == true) {
            holder.mBinding?.lytCard?.background = mContext.getDrawable(R.drawable.rectangular_bg_red)
        } else {
            holder.mBinding?.lytCard?.background = null
        }
    }


    override fun getItemCount() = mList.size

    /**
     * Being inner lets the listeners use the adapter's mList and mContext; they are set once per
     * holder and read adapterPosition at click time, so they act on whichever row the holder shows
     * now.
     */
    inner class MyViewHolder(internal var mBinding: ItemInspectionDetailsBinding) :
        RecyclerView.ViewHolder(mBinding.root) {

        init {
            mBinding.satisfactoryButton.setOnClickListener {

                // Clicks from a user other than the session's user change nothing, not even the
                // row's look.
                if ((mContext as InspectionActivity).mSameUser) {
                    // With an existing session, an event already in the map is updated in place,
                    // and a missing one is created with session_id mSessionExistId; without one, a
                    // fresh Events with no session_id always replaces any map entry.
                    if (mContext.mSessionExist) {

                        // Tapping a button that is already selected changes no state;
                        // notifyItemChanged below still rebinds the row.
                        if (!mList[adapterPosition].isSatisfactory) {

                            mList[adapterPosition].isUnSatisfactory = false
                            mList[adapterPosition].isSatisfactory = true

                            // This runs before the map is written, so updateCategoriesUI's
                            // containsKey check tells a first answer apart from a changed one. For
                            // example, answering a mandatory question for the first time drops the
                            // count from 3 to 2, while switching it from unsatisfactory keeps it
                            // at 2.
                            updateCategoriesUI(mList[adapterPosition].mandatory, mList[adapterPosition].question_id!!)
                            var event: Events? = null
                            if (AssessmentData.allSessionEvents.containsKey(mList[adapterPosition].question_id)) {
                                event = AssessmentData.allSessionEvents[mList[adapterPosition].question_id]!!
                            }
                            if (event != null) {
                                // The unsatisfactory field and the isSatisfactory and
                                // isUnSatisfactory flags are all set, so they agree. A
                                // satisfactory answer also clears comments, but an unsatisfactory
                                // one below keeps them.
                                event.unsatisfactory = false
                                event.isSatisfactory = true
                                event.isUnSatisfactory = false
                                event.comments = ""
                                // The stored time is the moment of the latest change, formatted
                                // with the same pattern in every branch.
                                event.time = CommonFun.dateFormatter(
                                    "dd/MMM/yyyy HH:mm:ss", Calendar.getInstance().time
                                )
                            } else {
                                val newEvent = Events(
                                    null,
                                    question_id = mList[adapterPosition].question_id,
                                    category_id = mList[adapterPosition].category_id,
                                    style_id = mList[adapterPosition].style_id,
                                    safety_issue = mList[adapterPosition].safety_issue,
                                    unsatisfactory = false,
                                    comments = "",
                                    mandatory = mList[adapterPosition].mandatory,
                                    time = CommonFun.dateFormatter("dd/MMM/yyyy HH:mm:ss", Calendar.getInstance().time),
                                    session_id = InspectionActivity.mSessionExistId,
                                )
                                newEvent.isSatisfactory = true
                                newEvent.isUnSatisfactory = false
                                // The !! cannot fail here, because question_id was already forced
                                // non-null in the updateCategoriesUI call above.
                                AssessmentData.allSessionEvents[newEvent.question_id!!] = newEvent
                            }

                        }
                    } else {
                        if (!mList[adapterPosition].isSatisfactory) {

                            mList[adapterPosition].isUnSatisfactory = false
                            mList[adapterPosition].isSatisfactory = true

                            updateCategoriesUI(mList[adapterPosition].mandatory, mList[adapterPosition].question_id!!)

                            // Unlike the session branch, this event gets no session_id, and it
                            // overwrites any earlier answer for the question.
                            val event = Events(
                                null,
                                question_id = mList[adapterPosition].question_id,
                                category_id = mList[adapterPosition].category_id,
                                style_id = mList[adapterPosition].style_id,
                                safety_issue = mList[adapterPosition].safety_issue,
                                unsatisfactory = false,
                                comments = "",
                                mandatory = mList[adapterPosition].mandatory,
                                time = CommonFun.dateFormatter(
                                    "dd/MMM/yyyy HH:mm:ss",
                                    Calendar.getInstance().time
                                )
                            )
                            event.isSatisfactory = true
                            event.isUnSatisfactory = false
                            AssessmentData.allSessionEvents[event.question_id!!] = event
                        }
                    }
                    notifyItemChanged(adapterPosition)
                }
            }
            mBinding.unSatisfactoryButton.setOnClickListener {


                if ((mContext as InspectionActivity).mSameUser) {

                    if (mContext.mSessionExist) {
                        if (!mList[adapterPosition].isUnSatisfactory) {

                            mList[adapterPosition].isUnSatisfactory = true
                            mList[adapterPosition].isSatisfactory = false

                            updateCategoriesUI(mList[adapterPosition].mandatory, mList[adapterPosition].question_id!!)
                            // A direct lookup returning null has the same effect as the
                            // containsKey check used in the satisfactory listener.
                            val event: Events? = AssessmentData.allSessionEvents[mList[adapterPosition].question_id]
                            if (event != null) {
                                event.unsatisfactory = true
                                event.isSatisfactory = false
                                event.isUnSatisfactory = true
                                // The comments field is left as it is, so text stored earlier for
                                // this question survives re-marking it unsatisfactory.
                                event.time = CommonFun.dateFormatter(
                                    "dd/MMM/yyyy HH:mm:ss", Calendar.getInstance().time
                                )
                            } else {
                                val newEvent = Events(
                                    null,
                                    question_id = mList[adapterPosition].question_id,
                                    category_id = mList[adapterPosition].category_id,
                                    style_id = mList[adapterPosition].style_id,
                                    safety_issue = mList[adapterPosition].safety_issue,
                                    unsatisfactory = true,
                                    comments = "",
                                    mandatory = mList[adapterPosition].mandatory,
                                    time = CommonFun.dateFormatter("dd/MMM/yyyy HH:mm:ss", Calendar.getInstance().time),
                                    session_id = InspectionActivity.mSessionExistId,
                                )
                                newEvent.isSatisfactory = false
                                newEvent.isUnSatisfactory = true
                                AssessmentData.allSessionEvents[newEvent.question_id!!] = newEvent
                            }
                        }
                    } else {
                        if (!mList[adapterPosition].isUnSatisfactory) {

                            mList[adapterPosition].isUnSatisfactory = true
                            mList[adapterPosition].isSatisfactory = false

                            updateCategoriesUI(mList[adapterPosition].mandatory, mList[adapterPosition].question_id!!)

                            val event = Events(
                                null,
                                question_id = mList[adapterPosition].question_id,
                                category_id = mList[adapterPosition].category_id,
                                style_id = mList[adapterPosition].style_id,
                                safety_issue = mList[adapterPosition].safety_issue,
                                unsatisfactory = true,
                                comments = "",
                                mandatory = mList[adapterPosition].mandatory,
                                time = CommonFun.dateFormatter(
                                    "dd/MMM/yyyy HH:mm:ss",
                                    Calendar.getInstance().time
                                )
                            )
                            event.isSatisfactory = false
                            event.isUnSatisfactory = true
                            AssessmentData.allSessionEvents[event.question_id!!] = event
                        }
                    }

                    // The report screen opens on every unsatisfactory click by the session user,
                    // even when the answer was already unsatisfactory. It passes the question's id
                    // rather than question_id, plus its text and label.
                    mContext.startActivity(
                        Intent(
                            mContext, IssueReportActivity::class.java
                        ).putExtra("questionId", mList[adapterPosition].id)
                            .putExtra("questionTitle", mList[adapterPosition].question)
                            .putExtra("labels", mList[adapterPosition].label)
                    )

                    // The position is stored in a static field of InspectionActivity, so it
                    // outlives this click.
                    InspectionActivity.lastEventPos = adapterPosition
                    notifyItemChanged(adapterPosition)
                }
            }
        }


    }

    // Refreshes the negative flag and the remaining mandatory count of the selected category
    fun updateCategoriesUI(mandatory: Boolean?, questionId: String = "",cancelled: Boolean = false) {
        // If no fragment has this tag, or it is not an InspectionPagesFragment, the method does
        // nothing.
        val fragment =
            (mContext as InspectionActivity).supportFragmentManager.findFragmentByTag("catFragment")

        if (fragment is InspectionPagesFragment) {
            // The first category with selectedPos other than -1 counts as the selected one, and
            // its selectedPos is used as its index into categoriesList.
            val catList = fragment.categoriesList.filter { it.selectedPos != -1 }

            val unsatisfactoryQuestions = mList.filter { it.isUnSatisfactory }

            // The category is negative exactly when any question in this adapter's list is
            // unsatisfactory. For example, one unsatisfactory answer among five questions makes it
            // true, and clearing that answer makes it false.
            if (unsatisfactoryQuestions.isEmpty()) {
                if (catList.isNotEmpty()) fragment.categoriesList[catList[0].selectedPos].negative = false
            } else {
                if (catList.isNotEmpty()) fragment.categoriesList[catList[0].selectedPos].negative = true
            }

            // Unlike the negative-flag code above, this block reads catList[0] without checking
            // that catList is not empty.
            if (mandatory == true && !InspectionActivity.isSessionAlreadyDone) {
                val mandatoryCount = fragment.categoriesList[catList[0].selectedPos].mandatoryQuesCount

                // With the key present, a cancellation adds one back and a changed answer leaves
                // the count alone; with the key absent, a first answer takes one off, never going
                // below 0. For example, starting at 2: answering gives 1, switching gives 1, and
                // cancelling gives 2.
                if(AssessmentData.allSessionEvents.containsKey(questionId)){
                    if(cancelled) fragment.categoriesList[catList[0].selectedPos].mandatoryQuesCount =
                        mandatoryCount+1
                }else{
                    if (mandatoryCount > 0) {
                        fragment.categoriesList[catList[0].selectedPos].mandatoryQuesCount =
                            mandatoryCount - 1
                    }
                }

            }

            // The elvis return fires only when the category list has no adapter; notifyItemChanged
            // itself returns Unit.
            fragment.mBinding.rvCategory.adapter?.notifyItemChanged(catList[0].selectedPos) ?: return
        }
    }

    /**
     * Only an unsatisfactory row is reverted, and both flags are cleared, so the row shows neither
     * button selected.
     */
    fun updateCancelledQuestion(adapterPosition: Int) {
        if (mList[adapterPosition].isUnSatisfactory) {
            mList[adapterPosition].isUnSatisfactory = false
            mList[adapterPosition].isSatisfactory = false

            // This must run before the map entry is removed: with the key still present and
            // cancelled set to true, the mandatory count goes back up by one.
            updateCategoriesUI(mList[adapterPosition].mandatory, mList[adapterPosition].question_id!!, true)

            AssessmentData.allSessionEvents.remove(mList[adapterPosition].question_id)
            notifyItemChanged(adapterPosition)
        }
    }
}
