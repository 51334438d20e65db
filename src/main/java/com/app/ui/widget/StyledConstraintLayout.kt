package com.app.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import common.view.layout.delegate.LayoutDelegate
import kotlin.math.min

class StyledConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    lateinit var delegate: LayoutDelegate

    init {
        delegate = LayoutDelegate(this, context, attrs)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (delegate.useHalfHeight()) {
            // Runs after super.onLayout, so height is the laid-out size. Integer division rounds
            // down, so 301 gives 150.
            delegate.applyHalfHeight(height / 2)
        } else {
            delegate.applyDefault()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Square mode: the same exact spec is used for width and height
        if (delegate.isSquare()) {
            // Measured first with the parent's specs, then again with the smaller side for both,
            // so the result is square on every measure.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            val size = min(measuredWidth, measuredHeight)
            val spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
            super.onMeasure(spec, spec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
