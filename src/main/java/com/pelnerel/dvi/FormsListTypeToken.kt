/*
 * Captures List<FormsListModel> as a reusable Gson TypeToken type.
 */
package com.pelnerel.dvi

import com.google.gson.reflect.TypeToken
import com.pelnerel.dvi.models.FormsListModel

class FormsListTypeToken: TypeToken<List<FormsListModel>?>()
