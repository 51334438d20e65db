/*
 * Draws a ring with a 12dp stroke: the full circle in the background paint, then an arc in the
 * progress paint starting at the top. setProgress clamps its value to 0-100. It then either
 * redraws at once or animates from the current value over 800 ms, and each frame stores the value
 * and invalidates.
 */
package com.galvidex.llopl.llopk

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A ring: the background circle, and an arc for the progress (0-100) from the top, clockwise. */
class CircleProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val stroke = 12 * resources.displayMetrics.density
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = stroke }
    /**
     * Copies the background paint, stroke width included, and then gives only the arc round caps.
     */
    private val progressPaint = Paint(backgroundPaint).apply { strokeCap = Paint.Cap.ROUND }
    private val bounds = RectF()
    var progress = 0f
        private set

    fun setProgressColor(color: Int) {
        progressPaint.color = color
        invalidate()
    }

    fun setBackgroundCircleColor(color: Int) {
        backgroundPaint.color = color
        invalidate()
    }

    fun setProgress(value: Float, animate: Boolean) {
        val target = value.coerceIn(0f, 100f)
        if (!animate) return show(target)
        ValueAnimator.ofFloat(progress, target).apply {
            addUpdateListener { show(it.animatedValue as Float) }
            duration = 800
        }.start()
    }

    private fun show(value: Float) {
        progress = value
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        bounds.set(stroke, stroke, width - stroke, height - stroke)
        canvas.drawOval(bounds, backgroundPaint)
        // The sweep is progress × 3.6 degrees, so 25 gives 90° from -90° (the top) round to the
        // right side.
        canvas.drawArc(bounds, -90f, progress * 3.6f, false, progressPaint)
    }
}
