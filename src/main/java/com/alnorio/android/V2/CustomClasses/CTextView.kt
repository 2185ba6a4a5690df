/*
 * Text view that reads four side drawables from the CustomTextView styleable and shows them as
 * compound drawables at their intrinsic sizes. Only the two-argument constructor, the one used
 * when inflating from XML, calls initAttrs; the one- and three-argument constructors set no
 * drawables. On API 21 and later the drawables come straight from the TypedArray. On older
 * versions the code reads resource ids and loads each drawable through AppCompatResources.
 */
package com.alnorio.android.V2.CustomClasses

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView

import com.alnorio.android.R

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
     * Does nothing when attrs is null; otherwise all four sides are resolved first and applied in
     * one call.
     */
    internal fun initAttrs(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val a: TypedArray =
                context.obtainStyledAttributes(attrs,  R.styleable.CustomTextView)
            val drawableTop: Drawable?
            val drawableBottom: Drawable?
            val drawableLeft: Drawable?
            val drawableRight: Drawable?

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawableTop = a.getDrawable(R.styleable.CustomTextView_ctv_drawableTop)
                drawableBottom =
                    a.getDrawable(R.styleable.CustomTextView_ctv_drawableBottom)
                drawableLeft = a.getDrawable(R.styleable.CustomTextView_ctv_drawableLeft)
                drawableRight =
                    a.getDrawable(R.styleable.CustomTextView_ctv_drawableRight)
            } else {
                // -1 marks an attribute that is absent or not a resource reference, and that side
                // then gets a null drawable.
                val drawableTopId: Int =
                    a.getResourceId(R.styleable.CustomTextView_ctv_drawableTop, -1)
                val drawableBottomId: Int =
                    a.getResourceId(R.styleable.CustomTextView_ctv_drawableBottom, -1)
                val drawableLeftId: Int =
                    a.getResourceId(R.styleable.CustomTextView_ctv_drawableLeft, -1)
                val drawableRightId: Int =
                    a.getResourceId(R.styleable.CustomTextView_ctv_drawableRight, -1)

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
            // Argument order is left, top, right, bottom; a null side leaves that side without a
            // drawable.
            setCompoundDrawablesWithIntrinsicBounds(
                drawableLeft,
                drawableTop,
                drawableRight,
                drawableBottom
            )
            // Returns the TypedArray for reuse, so a must not be read after this call.
            a.recycle()
        }
    }
}
