/*
 * Lists the question categories of the selected inspection page. On view creation it loads the
 * categories for InspectionActivity.selectedPageId, flags each one that has an unsatisfactory
 * event in the current session, and records its mandatory question count. It then publishes the
 * list to the activity's view model and observes it. Each emission selects the first category,
 * whose id in turn drives InspectionItemFragment through categoryId.
 */
package com.pelnerel.dvi.fragments.inspection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.pelnerel.dvi.InspectionActivity
import com.pelnerel.dvi.InspectionTripActivity
import com.pelnerel.dvi.adapters.inspection.CategoryViewAdapter
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.database.entity.QuestionCategory
import com.pelnerel.dvi.databinding.FragmentInspectionCategoriesViewBinding

class InspectionPagesFragment : Fragment() {
    lateinit var categoriesList: List<QuestionCategory>
    lateinit var mBinding: FragmentInspectionCategoriesViewBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentInspectionCategoriesViewBinding.inflate(inflater, container, false)

        // Load the categories of the selected page
        categoriesList = activity?.let {
            // The cast throws if the activity is null or the query returns null. All database
            // calls in this method run synchronously on the main thread.
            DbManager.getRoomDbInstance(it)?.questionCategoryDao()
                ?.getAllCategoriesOfPage(InspectionActivity.selectedPageId)
        } as MutableList<QuestionCategory>


        categoriesList.indices.forEach { categoryIndex ->
            val currentSession = InspectionTripActivity.currentSession
            if (currentSession.id != null) {
                // The session's events are fetched again for every category. A session without an
                // id skips the negative check entirely.
                DbManager.getRoomDbInstance(requireActivity())?.eventsDao()
                    ?.getAllEventsBySessionId(currentSession.id!!)
                    .let {
                        if (!it.isNullOrEmpty()) {
                            val categoryEvents =
                                it.filter { event -> event.category_id == categoriesList[categoryIndex].id }
                            if (categoryEvents.isNotEmpty()) {
                                // Mark the category when any of its events is unsatisfactory
                                if (categoryEvents.filter { event -> event.unsatisfactory == true }.isNotEmpty()) {
                                    // The flag is only ever set to true here. For example, a
                                    // category whose events have unsatisfactory values false and
                                    // true is marked negative.
                                    categoriesList[categoryIndex].negative = true
                                }
                            }
                        }
                    }
            }

            // This throws if the category id or the query result is null. Only the size of the
            // query result is kept.
            categoriesList[categoryIndex].mandatoryQuesCount =
                DbManager.getRoomDbInstance(requireActivity())?.questionsDao()
                    ?.getAllMandatoryQuestionsByCategory(categoriesList[categoryIndex].id!!)?.size!!
        }
        (activity as InspectionActivity).viewModel.categories.value = categoriesList
        (activity as InspectionActivity).viewModel.categories.observe(viewLifecycleOwner) {
            setAdapter()
        }
        return mBinding.root
    }


    private fun setAdapter() {
        if (categoriesList.isNotEmpty()) {
            // Every call marks the first category as selected and pushes its id, so
            // InspectionItemFragment reloads that category's questions.
            categoriesList[0].selectedPos = 0
            (activity as InspectionActivity).viewModel.categoryId.value =
                categoriesList[0].id
            // The adapter is built once. Later calls only refresh it, and it still holds this
            // fragment's categoriesList.
            if (mBinding.rvCategory.adapter == null) {
                mBinding.rvCategory.adapter =
                    CategoryViewAdapter(
                        requireActivity(),
                        categoriesList,
                        (activity as InspectionActivity).viewModel
                    )
            } else {
                mBinding.rvCategory.adapter?.notifyDataSetChanged()
            }
        }
    }

}
