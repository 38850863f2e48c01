// Stand-in for MPAndroidChart's chart components: see charts/LineChart.kt.
package com.github.mikephil.charting.components

import com.github.mikephil.charting.formatter.ValueFormatter

open class ComponentBase {
    var isEnabled = true
}

class Description : ComponentBase()

class Legend : ComponentBase()

/** Grid lines are not drawn by the stand-in. */
open class AxisBase : ComponentBase() {
    fun setDrawGridLines(enabled: Boolean) {}
}

class XAxis : AxisBase() {
    enum class XAxisPosition { BOTTOM }

    var position = XAxisPosition.BOTTOM
    var valueFormatter: ValueFormatter? = null
    var granularity = 0f
}

class YAxis : AxisBase() {
    /**
     * Stays 0 unless set, unlike MPAndroidChart, which computes it.
     */
    var axisMinimum = 0f
    var axisMaximum = 0f
}
