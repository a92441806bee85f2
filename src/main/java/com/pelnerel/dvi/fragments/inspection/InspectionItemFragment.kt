/*
 * Shows the questions of the currently selected category in a list. Whenever the host activity's
 * categoryId changes, it reloads that category's questions from the Room database and installs a
 * new adapter for them.
 */
package com.pelnerel.dvi.fragments.inspection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.pelnerel.dvi.InspectionActivity
import com.pelnerel.dvi.adapters.inspection.CategoryItemDetailAdapter
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.database.entity.Questions
import com.pelnerel.dvi.databinding.FragmentInspectionCategoryDetailBinding

class InspectionItemFragment : Fragment() {
    lateinit var questionsList: List<Questions>

    companion object {
        // Because the binding sits in the companion object, all instances share it, and each
        // onCreateView overwrites it.
        lateinit var mBinding: FragmentInspectionCategoryDetailBinding
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentInspectionCategoryDetailBinding.inflate(inflater, container, false)
        (activity as InspectionActivity).viewModel.categoryId.observe(viewLifecycleOwner) {
            setAdapter()
        }

        return mBinding.root
    }


    private fun setAdapter() {
        // The !! calls throw if categoryId is null or if the database or query yields null. The
        // query runs synchronously on the main thread, where LiveData delivers this observer.
        questionsList = DbManager.getRoomDbInstance((activity as InspectionActivity).baseContext)
            ?.questionsDao()
            ?.getAllQuestionsByCategory((activity as InspectionActivity).viewModel.categoryId.value!!)!!

        mBinding.rvCategory.adapter = CategoryItemDetailAdapter(requireActivity(), questionsList)
    }

}
