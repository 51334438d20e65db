package common.view.layout.delegate

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import com.xy.callshow.make.R

/**
 * The shape of a styled layout, from its sc_* attributes: square or not, and a rounded background
 * of sc_bgColor whose corner radius is sc_radius, or half the height with sc_halfHeight.
 */
class LayoutDelegate(view: View, context: Context, attrs: AttributeSet?) {
    private val square: Boolean
    private val halfHeight: Boolean
    private val radius: Float
    private val shape = GradientDrawable()

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.StyledConstraintLayout)
        square = a.getBoolean(R.styleable.StyledConstraintLayout_sc_square, false)
        halfHeight = a.getBoolean(R.styleable.StyledConstraintLayout_sc_halfHeight, false)
        radius = a.getDimension(R.styleable.StyledConstraintLayout_sc_radius, 0f)
        if (a.hasValue(R.styleable.StyledConstraintLayout_sc_bgColor)) {
            shape.setColor(a.getColor(R.styleable.StyledConstraintLayout_sc_bgColor, 0))
            view.background = shape
        }
        a.recycle()
    }

    fun isSquare() = square

    fun useHalfHeight() = halfHeight

    fun applyHalfHeight(radius: Int) {
        shape.cornerRadius = radius.toFloat()
    }

    fun applyDefault() {
        shape.cornerRadius = radius
    }
}
