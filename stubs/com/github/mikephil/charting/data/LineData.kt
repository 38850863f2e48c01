// Stand-in for MPAndroidChart's chart data: see charts/LineChart.kt.
package com.github.mikephil.charting.data

import android.graphics.Color
import android.graphics.drawable.Drawable

class Entry(val x: Float, val y: Float)

class LineData(vararg val dataSets: LineDataSet)

/** Circles and fills are not drawn by the stand-in. */
class LineDataSet(val entries: List<Entry>, val label: String) {
    enum class Mode { CUBIC_BEZIER }

    var color = Color.BLACK
    var lineWidth = 1f
    /**
     * Kept but ignored: lines are drawn straight, not as MPAndroidChart's curves.
     */
    var mode: Mode? = null
    var fillDrawable: Drawable? = null

    fun setDrawCircles(enabled: Boolean) {}
    fun setDrawFilled(enabled: Boolean) {}
}
