/*
 * Base class for bottom sheet fragments: getTheme returns BottomSheetDialogTheme, and
 * onCreateDialog reads theme to build the dialog, so overriding getTheme changes the dialog's
 * style.
 */
package com.zennoza.CustomClass.RounderBorderDialog

import android.app.Dialog
import android.os.Bundle

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.alnorio.android.R

open class RoundedBottomSheetDialogFragment : BottomSheetDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme
}
