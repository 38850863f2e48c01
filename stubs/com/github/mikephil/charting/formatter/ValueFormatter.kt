// Stand-in for MPAndroidChart's value formatter: see charts/LineChart.kt.
package com.github.mikephil.charting.formatter

abstract class ValueFormatter {
    abstract fun getFormattedValue(value: Float): String
}
