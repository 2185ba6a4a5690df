/*
 * Bottom sheet dialog that always applies the BottomSheetDialogTheme style, so callers pass only a
 * context.
 */
package com.zennoza.CustomClass.RounderBorderDialog

import android.content.Context

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.alnorio.android.R

open class RoundedBottomSheetDialog(context: Context) : BottomSheetDialog(context, R.style.BottomSheetDialogTheme)
