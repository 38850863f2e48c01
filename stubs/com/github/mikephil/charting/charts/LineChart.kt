// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves; the
// README names it. It keeps what the app sets, and draws each data set as a plain line in its colour
// and width, y between the left axis' minimum and maximum, x over the data's range, with the first
// and last x labelled through xAxis.valueFormatter. No fills, circles, zoom or touch handling.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData

class LineChart(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val description = Description()
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    val legend = Legend()
    var isDragEnabled = false
    var data: LineData? = null
    private var xMin = 0f
    private var xMax = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Empty here; in MPAndroidChart these setters toggle touch, scaling, the grid background and
     * pinch zoom.
     */
    fun setTouchEnabled(enabled: Boolean) {}
    fun setScaleEnabled(enabled: Boolean) {}
    fun setDrawGridBackground(enabled: Boolean) {}
    fun setPinchZoom(enabled: Boolean) {}

    /** Recomputes the x range from the data. */
    fun notifyDataSetChanged() {
        val xs = data?.dataSets.orEmpty().flatMap { set -> set.entries.map { it.x } }
        xMin = xs.minOrNull() ?: 0f
        xMax = xs.maxOrNull() ?: 0f
    }

    override fun onDraw(canvas: Canvas) {
        val sets = data?.dataSets ?: return
        val density = resources.displayMetrics.density
        paint.textSize = 12 * density
        val plotHeight = height - 2 * paint.textSize
        // The y scale uses only values set on axisLeft, whereas MPAndroidChart derives the range
        // from the data unless it is set.
        val yMin = axisLeft.axisMinimum
        val yMax = axisLeft.axisMaximum
        fun px(x: Float) = if (xMax > xMin) (x - xMin) / (xMax - xMin) * width else 0f
        fun py(y: Float) = plotHeight * (yMax - y) / (yMax - yMin)
        for (set in sets) {
            paint.color = set.color
            paint.strokeWidth = set.lineWidth * density
            set.entries.zipWithNext { a, b -> canvas.drawLine(px(a.x), py(a.y), px(b.x), py(b.y), paint) }
        }
        val formatter = xAxis.valueFormatter ?: return
        paint.color = Color.DKGRAY
        paint.textAlign = Paint.Align.LEFT
        canvas.drawText(formatter.getFormattedValue(xMin), 0f, height.toFloat(), paint)
        paint.textAlign = Paint.Align.RIGHT
        canvas.drawText(formatter.getFormattedValue(xMax), width.toFloat(), height.toFloat(), paint)
    }
}
