package com.alnorio.android.V2.CustomClasses

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView

import com.alnorio.android.R

/**
 * Text view that takes compound drawables from CustomTextView attributes. Only the two-argument
 * constructor applies them; the other constructors leave the drawables unset.
 */
class CTextView : AppCompatTextView {
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttrs(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    /**
     * Null attrs leaves the view unchanged.
     */
    internal fun initAttrs(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val a: TypedArray =
                context.obtainStyledAttributes(attrs,  R.styleable.CustomTextView)
            val drawableTop: Drawable?
            val drawableBottom: Drawable?
            val drawableLeft: Drawable?
            val drawableRight: Drawable?

            // Indices into R.styleable.CustomTextView: 0 bottom, 1 left, 2 right, 3 top
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and above the attributes resolve straight to drawables.
                drawableTop = a.getDrawable(3)
                drawableBottom =
                    a.getDrawable(0)
                drawableLeft = a.getDrawable(1)
                drawableRight =
                    a.getDrawable(2)
            } else {
                // Older versions read raw resource ids, with -1 meaning unset, and load them
                // through AppCompatResources so vector drawables still inflate.
                val drawableTopId: Int =
                    a.getResourceId(3, -1)
                val drawableBottomId: Int =
                    a.getResourceId(0, -1)
                val drawableLeftId: Int =
                    a.getResourceId(1, -1)
                val drawableRightId: Int =
                    a.getResourceId(2, -1)

                drawableTop =
                    if (drawableTopId != -1) AppCompatResources.getDrawable(context, drawableTopId) else null
                drawableBottom =
                    if (drawableBottomId != -1) AppCompatResources.getDrawable(
                        context,
                        drawableBottomId
                    ) else null
                drawableLeft =
                    if (drawableLeftId != -1) AppCompatResources.getDrawable(
                        context,
                        drawableLeftId
                    ) else null
                drawableRight =
                    if (drawableRightId != -1) AppCompatResources.getDrawable(
                        context,
                        drawableRightId
                    ) else null
            }
            // The order is left, top, right, bottom. Bounds come from each drawable's intrinsic
            // size.
            setCompoundDrawablesWithIntrinsicBounds(
                drawableLeft,
                drawableTop,
                drawableRight,
                drawableBottom
            )
            // Recycled only after every drawable is read, since a recycled TypedArray must not be
            // read again.
            a.recycle()
        }
    }
}
