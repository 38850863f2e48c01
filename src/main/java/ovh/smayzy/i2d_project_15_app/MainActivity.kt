package ovh.smayzy.i2d_project_15_app

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.util.Locale
import java.util.Random
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class MainActivity : AppCompatActivity() {
    //Test mode
    private var isTesting: Boolean = false
    //Bluetooth related variables
    private val REQUEST_BT_PERMISSION = 1
    private val DEVICE_NAME = "HC-05"
    /**
     * This is the standard Serial Port Profile UUID, used to open an RFCOMM serial channel.
     */
    private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    private var bluetoothSocket: BluetoothSocket? = null; private var bluetoothAdapter: BluetoothAdapter? = null
    private lateinit var bluetoothManager: BluetoothManager; private var isConnected = false
    //Data storage
    private var startTime = 0L //tracks data collection start
    // Thread-safe: the listening thread adds readings while the main thread plots them.
    private val sensorHistory = CopyOnWriteArrayList<SensorReading>()
    //UI
    private lateinit var tempChart: LineChart; private lateinit var humChart: LineChart
    private lateinit var tempCircle: TextView; private lateinit var humCircle: TextView
    private val TAG = "MainActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState); enableEdgeToEdge(); setContentView(R.layout.activity_main)
        val connectBtn = findViewById<Button>(R.id.connect_btn)
        tempChart = findViewById(R.id.temp_chart); humChart = findViewById(R.id.hum_chart)
        // These are fixed y ranges. Values outside them fall beyond the visible axis.
        setupChart(tempChart, 0f, 60f); setupChart(humChart, 0f, 100f)
        tempCircle = findViewById(R.id.temp_circle); humCircle = findViewById(R.id.hum_circle)

        bluetoothManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager //init bluetooth Manager
        bluetoothAdapter = bluetoothManager.adapter

        // Returning here skips the button listener and the initial readings, so the screen keeps
        // its empty charts.
        if (bluetoothAdapter == null) { //ensure bluetooth is supported
            Toast.makeText(this, getString(R.string.bluetooth_unsupported), Toast.LENGTH_LONG).show(); return
        }

        //Bluetooth connection handling
        connectBtn.setOnClickListener {
            if (isConnected) { //ensure a connection doesn't already exist
                Toast.makeText(this, getString(R.string.already_connected), Toast.LENGTH_SHORT).show(); return@setOnClickListener
            }
            connectToHC05()
        }

        //If on testing mode, then start reading mock data
        if (isTesting) {
            Toast.makeText(this, getString(R.string.is_testing_mode), Toast.LENGTH_SHORT).show()
            Log.d(TAG, "Starting fake data stream")
            Thread { listenForData() }.start() //read data on a separate thread
        }

        loadInitialReadings()
    }

    private fun connectToHC05() { //bluetooth connection logic
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { //Android 12+ permission handling
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                // This returns without connecting, and the permission result is not awaited here.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.BLUETOOTH_CONNECT), REQUEST_BT_PERMISSION); return
            }
        } else { //older Android version permission handling
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_BT_PERMISSION)
            }
        }

        // Only already-paired devices are searched, and the name must match exactly.
        val device = bluetoothAdapter?.bondedDevices?.find { it.name == DEVICE_NAME } //find HC-05 in paired devices
        if (device == null) //HC-05 device not paired
        { Toast.makeText(this, getString(R.string.hc05_not_found), Toast.LENGTH_LONG).show(); return }

        // connect() blocks, so it runs off the main thread. That thread then stays inside
        // listenForData until the stream ends or a read fails. The flag is set first, so that a tap
        // meanwhile doesn't start a second connection.
        isConnected = true
        Thread { //attempt connection
            try {
                bluetoothSocket = device.createRfcommSocketToServiceRecord(SPP_UUID)
                bluetoothSocket?.connect()
                runOnUiThread { Toast.makeText(this, getString(R.string.connected), Toast.LENGTH_SHORT).show() }
                listenForData()
            } catch (e: IOException) { //connection failed
                Log.e(TAG, "Connection failed", e)
                runOnUiThread { Toast.makeText(this, getString(R.string.connection_failed) + ": ${e.message}", Toast.LENGTH_LONG).show() }
            } finally { //free the link, so that a later tap can connect again
                closeSocket(); isConnected = false
            }
        }.start()
    }

    override fun onDestroy() { super.onDestroy(); closeSocket() }

    private fun closeSocket() {
        try { bluetoothSocket?.close() } catch (e: IOException) { Log.e(TAG, "Can't close socket", e) }
    }

    private fun listenForData() {
        //determine if it's a real bluetooth connection or fake testing data
        val inputStream = if (!isTesting) {
            if (bluetoothSocket == null) return
            bluetoothSocket!!.inputStream ?: return
        } else fakeTestingData()
        val reader = BufferedReader(InputStreamReader(inputStream))
        // The mock readings give way to the live ones, whose timestamps count from this moment.
        sensorHistory.clear(); startTime = System.currentTimeMillis() //set start time

        while (true) {
            try { //read received data
                // A null line means the stream ended, which stops listening. Trimming also drops a
                // trailing "\r" from "\r\n" line endings, so the last field still parses.
                val line = reader.readLine()?.trim() ?: break //break if no data
                Log.i(TAG,"Received: $line")

                //separate data from sensor
                val parts = line.split(";")
                // Only lines with exactly two fields are used. "21.5;60.2" splits into 2 parts,
                // but "21.5;60.2;" splits into 3 (the last is empty) and is skipped.
                if (parts.size != 2) {
                    continue
                }
                val t = parts[0].toFloatOrNull()
                val h = parts[1].toFloatOrNull()
                if (t == null || h == null) {
                    Log.w(TAG,"Invalid message format: $line")
                    continue
                }

                //seconds elapsed since listening started
                val timestamp = (System.currentTimeMillis() - startTime) / 1000
                val reading = SensorReading(timestamp,t,h)
                sensorHistory.add(reading) //store data
                Log.d(TAG,"Store: $reading")

                // This loop runs on a worker thread, and views may only be changed on the main
                // thread.
                runOnUiThread { //update UI
                    tempCircle.text = getString(R.string.temp_format, t)
                    humCircle.text = getString(R.string.hum_format, h)
                    updateChartData()
                }
            } catch (e: IOException) { //prevent crash
                Log.e(TAG, "Can't read data", e)
                break
            }
        }
    }

    private fun setupChart(chart: LineChart, yMin: Float, yMax: Float) { //set basic formatting related to charts
        chart.description.isEnabled = false
        chart.setTouchEnabled(true)
        chart.isDragEnabled = true
        chart.setScaleEnabled(true)
        chart.setDrawGridBackground(false)
        chart.setPinchZoom(true)

        chart.xAxis.apply {
            position = XAxis.XAxisPosition.BOTTOM
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float) = "${value.toInt()}s"
            }
            // Ticks stay at least one second apart, so whole-second labels don't repeat when
            // zoomed in.
            granularity = 1f
            setDrawGridLines(false)
        }

        chart.axisLeft.apply {
            axisMinimum = yMin
            axisMaximum = yMax
            setDrawGridLines(true)
        }
        chart.axisRight.isEnabled = false
        chart.legend.isEnabled = true
    }

    /**
     * Both datasets are rebuilt from the whole history on every call, so the cost grows with each
     * stored reading.
     */
    private fun updateChartData() { //visually show data graphics
        val tempEntries = ArrayList<Entry>()
        val humEntries = ArrayList<Entry>()

        //add UI graph a new data points
        for (reading in sensorHistory) {
            tempEntries.add(Entry(reading.secSinceStart.toFloat(), reading.temperature))
            humEntries.add(Entry(reading.secSinceStart.toFloat(), reading.humidity))
        }

        val tempSet = LineDataSet(tempEntries, getString(R.string.temp_tx)).apply {
            color = Color.RED
            lineWidth = 2f
            setDrawCircles(false)
            mode = LineDataSet.Mode.CUBIC_BEZIER
            setDrawFilled(true)
            fillDrawable = ContextCompat.getDrawable(this@MainActivity, R.drawable.gradiant_temp)
        }

        val humSet = LineDataSet(humEntries, getString(R.string.hum_tx)).apply {
            color = Color.BLUE
            lineWidth = 2f
            setDrawCircles(false)
            mode = LineDataSet.Mode.CUBIC_BEZIER
            setDrawFilled(true)
            fillDrawable = ContextCompat.getDrawable(this@MainActivity, R.drawable.gradiant_hum)
        }

        // notifyDataSetChanged recomputes the axis bounds for the new data, and invalidate
        // triggers the redraw.
        tempChart.data = LineData(tempSet); tempChart.notifyDataSetChanged(); tempChart.invalidate()
        humChart.data = LineData(humSet); humChart.notifyDataSetChanged(); humChart.invalidate()
    }
    private fun fakeTestingData(): InputStream { //testing data generator, emulates the bluetooth connection
        // The generator thread writes into the pipe, and the thread calling listenForData reads
        // it. Java piped streams expect the two ends on different threads.
        val inPipe = PipedInputStream()
        val outPipe = PipedOutputStream(inPipe)
        Thread {
            val random = Random()
            while (true) {
                // nextFloat is in [0, 1), so temperature falls in [0, 50) and humidity in [10,
                // 90). Both stay within the chart ranges set in onCreate.
                val temp = 0.0 + (random.nextFloat() * 50.0)
                val hum = 10.0 + (random.nextFloat() * 80.0)
                // Locale.US forces "." as the decimal separator. Under a locale using "," the
                // output would read "21,5", which toFloatOrNull below rejects.
                val msg = String.format(Locale.US, "%.1f;%.1f", temp, hum)
                try {
                    outPipe.write((msg + "\n").toByteArray())
                    outPipe.flush()
                    Log.d(TAG, "Fake sent: $msg")
                    // One fake reading every 10 s, the same spacing as the initial readings.
                    Thread.sleep(10000)
                } catch (e: IOException) { Log.e(TAG, "Fake stream write failed", e); break }
            }
        }.start()
        return inPipe
    }
    private data class SensorReading(
        val secSinceStart: Long,
        val temperature: Float,
        val humidity: Float
    )
    private fun loadInitialReadings() { //add Initial mock data until actual connection happens
        val initialReadings = listOf(
            SensorReading(0, 22.8f, 67.4f),
            SensorReading(10, 9f, 70.2f),
            SensorReading(20, 5.8f, 58.2f),
            SensorReading(30, 12.8f, 32.1f),
            SensorReading(40, 25.8f, 25.7f),
            SensorReading(50, 5.8f, 72.7f)
        )
        // Listening clears these before it stores the first live reading.
        sensorHistory.addAll(initialReadings)
        updateChartData()

        //latest reading for display
        val latest = initialReadings.last()
        tempCircle.text = getString(R.string.temp_format, latest.temperature)
        humCircle.text = getString(R.string.hum_format, latest.humidity)
    }
}
