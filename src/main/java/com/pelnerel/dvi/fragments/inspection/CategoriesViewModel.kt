/*
 * Shared LiveData holder through which the page fragment publishes its categories and selected
 * category id, which the item fragment observes.
 */
package com.pelnerel.dvi.fragments.inspection

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelnerel.dvi.database.entity.QuestionCategory
import com.pelnerel.dvi.database.entity.Questions

class CategoriesViewModel : ViewModel() {
    var categoryId: MutableLiveData<Int?> = MutableLiveData()
    var questions = MutableLiveData<List<Questions>>()
    var categories = MutableLiveData<List<QuestionCategory>>()
}
