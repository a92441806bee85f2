/*
 * Shows a dialog with the app's version name and code, read from the package manager, and a fixed
 * database version label. newInstance builds it with the host activity. onCreateView inflates the
 * binding, takes the host activity again, fills the two text views and wires the close button to
 * dismiss.
 */
package com.pelnerel.dvi.fragments

import android.content.pm.PackageManager
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.pelnerel.dvi.databinding.AboutDialogBinding
import kotlin.jvm.JvmStatic

class AboutDialog : DialogFragment() {

    lateinit var mBinding: AboutDialogBinding
    /**
     * Set by newInstance, and again from the host activity when the view is created, since a
     * fragment recreated by the system is built without it.
     */
    lateinit var mActivity: AppCompatActivity
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mBinding = AboutDialogBinding.inflate(inflater, container, false)
        mActivity = requireActivity() as AppCompatActivity

        // A NameNotFoundException here only prints its trace and leaves both labels unset, while
        // the close button is still wired below.
        try {
            // Both lookups use the app's own package name with no flags.
            val versionName =
                mActivity.packageManager.getPackageInfo(mActivity.packageName, 0).versionName
            val versionCode =
                mActivity.packageManager.getPackageInfo(mActivity.packageName, 0).versionCode
            mBinding.textViewAppVersion.text = "Version $versionName release ($versionCode)"
            mBinding.textViewDbVersion.text = "Database Version 2"
            // Lets a long label scroll inside its view instead of being cut off.
            mBinding.textViewAppVersion.movementMethod = ScrollingMovementMethod()
            mBinding.textViewDbVersion.movementMethod = ScrollingMovementMethod()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        mBinding.buttonClose.setOnClickListener { dismiss() }

        return mBinding.root
    }

    companion object {

        @JvmStatic
        fun newInstance(mContext: AppCompatActivity): AboutDialog {

            val frag = AboutDialog()
            frag.mActivity = mContext

            return frag
        }
    }
}
