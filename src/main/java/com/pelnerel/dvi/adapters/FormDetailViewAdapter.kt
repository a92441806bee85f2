/*
 * Shows each DriveDetails row of a pre-inspection form as a text field, a vehicle search box or a
 * signature image, and writes what the user enters back into that row's value. onBindViewHolder
 * picks the visible widgets and the text from the row's input_type and detailId, and fills some
 * rows from PreInspectionActivity's sharedPrefs. The ViewHolder's listeners are set once, when the
 * holder is made, and at event time they find their row through adapterPosition. Choosing a
 * different vehicle writes its number, id and name into those prefs and then calls the activity's
 * findFormDetails. A tap on the signature image starts SignatureActivity for a result, and a tap
 * on a TIME field opens a time picker.
 */
package com.pelnerel.dvi.adapters

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.pelnerel.dvi.PreInspectionActivity
import com.pelnerel.dvi.R
import com.pelnerel.dvi.SignatureActivity
import com.pelnerel.dvi.database.entity.InspectionFormDetails
import com.pelnerel.dvi.database.entity.Vehicles
import com.pelnerel.dvi.database.entity.assessment.DriveDetails
import com.pelnerel.dvi.databinding.ItemFormDetailsBinding
import com.pelnerel.dvi.utils.CommonFun
import com.pelnerel.dvi.utils.Constants
import com.pelnerel.dvi.utils.Dialogs
import java.util.Calendar

/**
 * mContext is cast to PreInspectionActivity on the prefs, vehicle and form-reload paths, so any
 * other Activity fails there with a ClassCastException. The rows in mList are changed in place, so
 * a caller holding the same list sees the user's entries.
 */
class FormDetailViewAdapter(
    internal var mContext: Activity,
    var mVehicleList: MutableList<Vehicles>,
    var mList: MutableList<DriveDetails>
) : RecyclerView.Adapter<FormDetailViewAdapter.ViewHolder>() {

    /**
     * One item per form row; the vehicle list only feeds the dropdown and does not change the
     * count.
     */
    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val mBinding =
            ItemFormDetailsBinding.inflate(LayoutInflater.from(mContext), parent, false)
        return ViewHolder(mBinding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every colon is removed from the label, so "Odometer:" becomes "Odometer". A null label
        // throws at the !!.
        val title: String?
        if (mList[position].label!!.contains(":")) {
            title = mList[position].label!!.replace(":", "")
        } else {
            title = mList[position].label
        }
        // Holders are reused across rows of different types, so the views are reset here to a
        // plain field, and each branch below sets visibility, focusability and input type rather
        // than relying on the layout defaults.
        holder.mBinding.titleTextView.visibility = View.GONE
        holder.mBinding.searchLayout.visibility = View.GONE
        holder.mBinding.textInputLayout.visibility = View.VISIBLE
        holder.mBinding.llSignature.visibility = View.GONE
        // The error icon marks a row with no value yet. The editText watcher keeps it in step as
        // the user types.
        if (mList[position].value.isNullOrEmpty()) {
            holder.mBinding.editText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, R.drawable.ic_error, 0
            )
        } else {
            holder.mBinding.editText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, 0, 0
            )
        }
        holder.mBinding.textInputLayout.hint = title
        val type = mList[position].input_type
        // A row shows the value it holds; the branches below replace it for rows that fill
        // themselves. An ink row's Base64 stays out of its hidden text box.
        if (type != InspectionFormDetails.DetailType.INK.name) holder.mBinding.editText.setText(mList[position].value)
        if (type == InspectionFormDetails.DetailType.TEXT.name) {
            holder.mBinding.llSignature.visibility = View.GONE
            holder.mBinding.titleTextView.visibility = View.GONE
            // detailId is compared without regard to case. The vehicle_name row hides the plain
            // field and shows the autocomplete search box instead.
            if(mList[position].detailId.equals("vehicle_name",true)){
                holder.mBinding.searchLayout.visibility = View.VISIBLE
                holder.mBinding.textInputLayout.visibility = View.GONE
                holder.mBinding.searchLayout.hint = title
                // On every bind, the row value is overwritten from the stored vehicle_name, whatever
                // it held before.
                mList[position].value = (mContext as PreInspectionActivity).sharedPrefs.getString("vehicle_name", "").toString()
                // The text set here equals the stored vehicle_number, so the search box watcher
                // stops at its first check, and binding does not reload the form.
                holder.mBinding.textAutoInputLayout.setText((mContext as PreInspectionActivity).sharedPrefs.getString("vehicle_number", ""))
            }else if(mList[position].detailId.equals("DriverName",true)){
                holder.mBinding.searchLayout.visibility = View.GONE
                holder.mBinding.textInputLayout.visibility = View.VISIBLE
                holder.mBinding.editText.setClickable(true)
                // The field still takes clicks but can't get focus, so the user can't type. The
                // text comes from the stored User_Name.
                holder.mBinding.editText.isFocusable = false
                holder.mBinding.editText.setText((mContext as PreInspectionActivity).sharedPrefs.getString("User_Name", ""))
            }else if(mList[position].detailId.equals("assessed_id",true)){
                holder.mBinding.searchLayout.visibility = View.GONE
                holder.mBinding.textInputLayout.visibility = View.VISIBLE
                holder.mBinding.editText.setClickable(true)
                holder.mBinding.editText.isFocusable = false
                holder.mBinding.editText.setText((mContext as PreInspectionActivity).sharedPrefs.getString("User_Id", ""))
            } else{
                holder.mBinding.searchLayout.visibility = View.GONE
                holder.mBinding.textInputLayout.visibility = View.VISIBLE
                holder.mBinding.editText.setClickable(true)
                // Focus is turned back on because a reused holder may come from a read-only row.
                holder.mBinding.editText.isFocusable = true
            }
            holder.mBinding.editText.inputType = InputType.TYPE_CLASS_TEXT
        } else if (type == InspectionFormDetails.DetailType.NUMBER.name) {
            holder.mBinding.llSignature.visibility = View.GONE
            holder.mBinding.titleTextView.visibility = View.GONE
            if(mList[position].detailId.equals("vehicle_name",true)){
                holder.mBinding.searchLayout.visibility = View.VISIBLE
                holder.mBinding.textInputLayout.visibility = View.GONE
                holder.mBinding.searchLayout.hint = title
                mList[position].value = (mContext as PreInspectionActivity).sharedPrefs.getString("vehicle_name", "").toString()
                holder.mBinding.textAutoInputLayout.setText((mContext as PreInspectionActivity).sharedPrefs.getString("vehicle_number", ""))
            }else if(mList[position].detailId.equals("DriverName",true)){
                holder.mBinding.searchLayout.visibility = View.GONE
                holder.mBinding.textInputLayout.visibility = View.VISIBLE
                holder.mBinding.editText.setClickable(true)
                holder.mBinding.editText.isFocusable = false
                holder.mBinding.editText.setText((mContext as PreInspectionActivity).sharedPrefs.getString("User_Name", ""))
            }else if(mList[position].detailId.equals("assessed_id",true)){
                holder.mBinding.searchLayout.visibility = View.GONE
                holder.mBinding.textInputLayout.visibility = View.VISIBLE
                holder.mBinding.editText.setClickable(true)
                holder.mBinding.editText.isFocusable = false
                holder.mBinding.editText.setText((mContext as PreInspectionActivity).sharedPrefs.getString("User_Id", ""))
            }else{
                holder.mBinding.searchLayout.visibility = View.GONE
                holder.mBinding.textInputLayout.visibility = View.VISIBLE
                holder.mBinding.editText.setClickable(true)
                holder.mBinding.editText.isFocusable = true
            }
            holder.mBinding.editText.inputType = InputType.TYPE_CLASS_TEXT
        } else if (type == InspectionFormDetails.DetailType.DATE.name) {
            holder.mBinding.llSignature.visibility = View.GONE
            holder.mBinding.titleTextView.visibility = View.GONE
            // DATE rows show today's date with a short month name on every bind, whatever value
            // the row held. Both clicks and focus are then turned off.
            holder.mBinding.editText.setText(
                CommonFun.dateFormatter(
                    "dd/MMM/yyyy",
                    Calendar.getInstance().time
                )
            )
            holder.mBinding.editText.setClickable(false)
            holder.mBinding.editText.setFocusable(false)
            holder.mBinding.editText.inputType = InputType.TYPE_CLASS_TEXT
        } else if (type == InspectionFormDetails.DetailType.DATE_TIME.name) {
            holder.mBinding.editText.setClickable(true)
            holder.mBinding.editText.isFocusable = false
            holder.mBinding.editText.inputType = InputType.TYPE_CLASS_TEXT
        } else if (type == InspectionFormDetails.DetailType.INK.name) {
            // The stored value is read as Base64 image bytes. Base64.decode throws
            // IllegalArgumentException on malformed input. decodeByteArray returns null for bytes
            // that are not an image, and a null bitmap leaves the view empty.
            if (!mList[position].value.isNullOrEmpty()) {
                val decodedBytes: ByteArray =
                    Base64.decode(mList[position].value, Base64.DEFAULT)
                val signatureBitmap =
                    BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
                holder.mBinding.signature.setImageBitmap(signatureBitmap)
            } else holder.mBinding.signature.setImageDrawable(null)
            // Ink rows show only the title and signature area. Both text layouts are hidden.
            holder.mBinding.searchLayout.visibility = View.GONE
            holder.mBinding.textInputLayout.visibility = View.GONE
            holder.mBinding.llSignature.visibility = View.VISIBLE
            holder.mBinding.titleTextView.visibility = View.VISIBLE
        } else if (type == InspectionFormDetails.DetailType.TIME.name) {
            holder.mBinding.llSignature.visibility = View.GONE
            holder.mBinding.titleTextView.visibility = View.GONE
            // TIME rows start at the current time in 12-hour form, for example "02:05 PM", while
            // they hold no value. A tap opens the time picker.
            if (mList[position].value.isNullOrEmpty()) {
                holder.mBinding.editText.setText(
                    CommonFun.dateFormatter(
                        "hh:mm a",
                        Calendar.getInstance().time
                    )
                )
            }
            holder.mBinding.editText.setClickable(true)
            holder.mBinding.editText.isFocusable = false
            holder.mBinding.editText.inputType = InputType.TYPE_CLASS_TEXT
        } else {
            holder.mBinding.llSignature.visibility = View.GONE
            holder.mBinding.titleTextView.visibility = View.GONE
            holder.mBinding.editText.inputType = InputType.TYPE_CLASS_TEXT
            holder.mBinding.editText.setClickable(true)
            holder.mBinding.editText.isFocusable = true
        }
    }

    /**
     * The holder is inner so its listeners can reach mContext, mVehicleList and mList. They look
     * up mList[adapterPosition] when the event fires, so after a rebind they follow the row the
     * holder currently shows.
     */
    inner class ViewHolder(internal var mBinding: ItemFormDetailsBinding) : RecyclerView.ViewHolder(mBinding.root) {

        init {
            // The dropdown entries are the vehicle_desc strings, copied into an array when the
            // holder is made. A vehicle added to mVehicleList later does not show up in holders
            // that already exist.
            val vehicleAdapter = ArrayAdapter(
                mContext,
                android.R.layout.simple_dropdown_item_1line,
                mVehicleList.map { it.vehicle_desc }.toTypedArray()
            )
            mBinding.textAutoInputLayout.setAdapter(vehicleAdapter)
            // Suggestions appear after the first typed character.
            mBinding.textAutoInputLayout.threshold = 1
            mBinding.textAutoInputLayout.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    Log.e("Change", "beforeText")
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    Log.e("Change", "onText")
                }

                override fun afterTextChanged(s: Editable) {
                    val vehicle_number = (mContext as PreInspectionActivity).sharedPrefs.getString("vehicle_number", "")
                    val vehicle_id = (mContext as PreInspectionActivity).sharedPrefs.getString("vehicle_id", "")
                    // Text that matches the stored vehicle_number, ignoring case, ends the
                    // handler. This is what keeps the bind-time setText from reloading the form
                    // again.
                    if(!vehicle_number.equals(mBinding.textAutoInputLayout.text.toString(),true)){
                        // The typed text is matched against vehicle_desc, ignoring case. Only the
                        // first match is used, so duplicate descriptions resolve to the earlier
                        // vehicle in mVehicleList.
                        val vehicleList = mVehicleList.filter { it.vehicle_desc.equals(mBinding.textAutoInputLayout.text.toString(), true) }
                        if(vehicleList.isNotEmpty()){
                            // Nothing changes unless the matched vehicle differs from the stored
                            // vehicle_id. Picking the same vehicle again under different casing
                            // leaves the prefs and the form as they are.
                            if(vehicle_id!! != vehicleList[0].vehicle_id){
                                (mContext as PreInspectionActivity).sharedPrefs.edit().putString("vehicle_number",mBinding.textAutoInputLayout.text.toString()).apply()
                                (mContext as PreInspectionActivity).sharedPrefs.edit().putString("vehicle_id",vehicleList[0].vehicle_id.toString()).apply()
                                (mContext as PreInspectionActivity).sharedPrefs.edit().putString("vehicle_name",vehicleList[0].vehicle_name.toString()).apply()
                                // The row keeps the vehicle_name, but the search box shows the
                                // description. It is vehicle_name that the next bind reads back
                                // from prefs into this row's value. findFormDetails runs after all
                                // three prefs are put, and apply updates the in-memory prefs at
                                // once.
                                mList[adapterPosition].value = vehicleList[0].vehicle_name.toString()
                                (mContext as PreInspectionActivity).findFormDetails()
                            }
                        }
                    }
                }
            })

            mBinding.editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    Log.e("Change", "beforeText")
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    Log.e("Change", "onText")
                }

                override fun afterTextChanged(s: Editable) {
                    // Both branches store the text exactly as typed, so a cleared field holds ""
                    // rather than null. Only the error icon differs between them.
                    val text = mBinding.editText.text.toString()
                    if (text.isEmpty()) {
                        mBinding.editText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0, 0, R.drawable.ic_error, 0
                        )
                        mList[adapterPosition].value = text
                    } else {
                        mBinding.editText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0, 0, 0, 0
                        )
                        mList[adapterPosition].value = mBinding.editText.text.toString()
                    }
                }
            })

            // The title is built the same way as in onBindViewHolder, so the picker's heading
            // matches the field's hint.
            mBinding.editText.setOnClickListener {
                val title: String?
                if (mList[adapterPosition].label!!.contains(":")) {
                    title = mList[adapterPosition].label!!.replace(":", "")
                } else {
                    title = mList[adapterPosition].label
                }
                val type = mList[adapterPosition].input_type
                // Only TIME rows react to a tap. The TEXT, NUMBER, DATE and DATE_TIME branches do
                // nothing.
                if (type == InspectionFormDetails.DetailType.TEXT.name) {
                } else if (type == InspectionFormDetails.DetailType.NUMBER.name) {

                } else if (type == InspectionFormDetails.DetailType.DATE.name) {

                } else if (type == InspectionFormDetails.DetailType.DATE_TIME.name) {

                } else if (type == InspectionFormDetails.DetailType.TIME.name) {
                    // The clicked field is passed to the picker, with the title or "" when the
                    // label is null.
                    Dialogs.timePickerDialog(
                        mContext,
                        title ?: "",
                        it as TextInputEditText,
                        false
                    )
                }
            }
            // A tap on the signature image opens SignatureActivity with this row's data. Only ink
            // rows show this image.
            mBinding.signature.setOnClickListener {
                val intent = Intent(mContext, SignatureActivity::class.java)
                // The row position and the current value's image bytes (SignatureActivity reads a
                // byte array) are passed under "tag" and "value". The
                // result arrives in mContext's onActivityResult with request code 1000.
                intent.putExtra("tag", adapterPosition)
                // An empty value decodes to an empty byte array, and a null value makes
                // Base64.decode throw.
                intent.putExtra("value", Base64.decode(mList[adapterPosition].value, Base64.DEFAULT))
                mContext.startActivityForResult(intent, Constants.REQUEST_SIGN)
            }
        }
    }

}
