/*
 * Base bottom sheet fragment whose dialog is a BottomSheetDialog built with
 * BottomSheetDialogTheme. getTheme supplies that style, and onCreateDialog passes it through
 * theme.
 */
package com.elvanix.android.Dialog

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
