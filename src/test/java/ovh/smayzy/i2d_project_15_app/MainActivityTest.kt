/*
 * Drives MainActivity under Robolectric against a shadowed adapter whose only bonded device is
 * named "HC-05", covering the startup charts, missing Bluetooth, permission handling, connect
 * success and failure, live parsing of socket lines and test mode. pairHc05 runs before each test
 * and keeps the shadow's single socket, so tests can check its connection state and push bytes
 * through its inputStreamFeeder. The app connects and listens on worker threads that post to the
 * main looper, so asynchronous checks go through waitFor, which idles that looper between polls.
 * connected() chains launch, a tap and the "connected" toast.
 */
package ovh.smayzy.i2d_project_15_app

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowToast
import java.io.IOException

/** Robolectric's Bluetooth shadows play the phone's adapter and a paired HC-05. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Serves both the permission shadow and the string resources that expected texts are built
     * from.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var hc05: BluetoothDevice
    private lateinit var socket: BluetoothSocket

    @Before
    fun pairHc05() {
        // Granted up front so connect taps get past the permission check;
        // connectWithoutPermissionOnlyRequestsIt denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        hc05 = ShadowBluetoothDevice.newInstance("98:D3:31:00:00:01")
        // The app finds the module by this name: connectFailuresAreToasted renames it to get
        // hc05_not_found.
        shadowOf(hc05).setName("HC-05")
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(setOf(hc05))
        // The shadow hands out one socket, so this is the one that the app opens.
        socket = hc05.createRfcommSocketToServiceRecord(null)
    }

    /**
     * setup() moves the activity through create, start and resume, so the startup chart data is
     * already in place.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Reads only the first data set, and the !! fails the test when a chart has no data.
     */
    private fun MainActivity.entries(chartId: Int) = findViewById<LineChart>(chartId).data!!.dataSets[0].entries

    private fun MainActivity.text(viewId: Int) = findViewById<TextView>(viewId).text.toString()

    /**
     * performClick returns false when no click listener is set, which
     * withoutBluetoothTheScreenStaysEmpty relies on.
     */
    private fun MainActivity.tapConnect() = findViewById<Button>(R.id.connect_btn).performClick()

    /**
     * Null until a toast is shown, which lets tests assert that nothing was toasted yet.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Runs the main looper until the condition holds: the app's worker threads post to it. */
    private fun waitFor(condition: () -> Boolean) {
        // 500 rounds with 10 ms sleeps give roughly five seconds before failing.
        repeat(500) {
            // Runs the tasks that worker threads posted so far, so the condition sees their
            // effects.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    private fun connected(): MainActivity {
        val activity = launch()
        activity.tapConnect()
        waitFor { toast() == app.getString(R.string.connected) }
        return activity
    }

    @Test
    fun launchPlotsTheInitialReadings() {
        val activity = launch()
        // The circles below show the last reading of each series, 5.8 for temperature, and x steps
        // by 10 from 0.
        assertEquals(listOf(22.8f, 9f, 5.8f, 12.8f, 25.8f, 5.8f), activity.entries(R.id.temp_chart).map { it.y })
        assertEquals(listOf(0f, 10f, 20f, 30f, 40f, 50f), activity.entries(R.id.hum_chart).map { it.x })
        assertEquals(app.getString(R.string.temp_format, 5.8f), activity.text(R.id.temp_circle))
        assertEquals(app.getString(R.string.hum_format, 72.7f), activity.text(R.id.hum_circle))
    }

    @Test
    fun withoutBluetoothTheScreenStaysEmpty() {
        // With no adapter, the activity toasts, leaves the charts without data and attaches no
        // connect listener.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        val activity = launch()
        assertEquals(app.getString(R.string.bluetooth_unsupported), toast())
        assertNull(activity.findViewById<LineChart>(R.id.temp_chart).data)
        assertFalse(activity.tapConnect())
    }

    @Test
    fun connectOpensTheSocketOffTheMainThread() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().tapConnect()
        assertNull(toast()) // the connecting thread toasts through the main looper
        waitFor { toast() == app.getString(R.string.connected) }
        assertTrue(socket.isConnected)
        // Destroying the activity must close the socket, as the next line checks.
        controller.destroy()
        assertFalse(socket.isConnected)
    }

    @Test
    fun connectWithoutPermissionOnlyRequestsIt() {
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val activity = launch()
        activity.tapConnect()
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.BLUETOOTH_CONNECT), request.requestedPermissions)
        assertNull(toast())
    }

    @Test
    fun connectFailuresAreToasted() {
        val activity = launch()
        shadowOf(hc05).setName("HC-05 (2)")
        activity.tapConnect()
        // The lookup fails on the main thread, so this toast is checked at once without waitFor.
        assertEquals(app.getString(R.string.hc05_not_found), toast())

        shadowOf(hc05).setName("HC-05")
        socket.close()
        // The failure toast joins connection_failed, ": " and the exception message, giving "...:
        // refused".
        shadowOf(socket).setConnectException(IOException("refused"))
        activity.tapConnect()
        waitFor { toast() == app.getString(R.string.connection_failed) + ": refused" }
    }

    @Test
    fun aSecondTapSaysAlreadyConnected() {
        val activity = connected()
        activity.tapConnect()
        assertEquals(app.getString(R.string.already_connected), toast())
    }

    @Test
    fun liveReadingsAreShownAndPlotted() {
        val threadsBefore = Thread.getAllStackTraces().keys
        val activity = connected()
        // Diffs the thread sets taken before and after connecting and keeps the one running
        // listenForData; single() fails on none or several.
        val listener = (Thread.getAllStackTraces().keys - threadsBefore)
            .single { thread -> thread.stackTrace.any { it.methodName == "listenForData" } }
        val module = shadowOf(socket).inputStreamFeeder
        // Of these five lines only "21.5;60.2" and "18.0;55.5" are plotted: the trailing semicolon
        // makes a third field, "abc" is not a number and the empty line is skipped.
        module.write("21.5;60.2\r\n21.5;60.2;\r\nabc;60\r\n\r\n18.0;55.5\r\n".toByteArray())
        module.flush()
        waitFor { activity.text(R.id.temp_circle) == app.getString(R.string.temp_format, 18.0f) }
        assertEquals(app.getString(R.string.hum_format, 55.5f), activity.text(R.id.hum_circle))
        assertEquals(listOf(21.5f, 18.0f), activity.entries(R.id.temp_chart).map { it.y }) // no mock readings
        assertEquals(listOf(60.2f, 55.5f), activity.entries(R.id.hum_chart).map { it.y })

        module.close() // the end of the stream ends the listening and closes the socket
        // Bounded so a listener that never stops fails the assertion below instead of hanging the
        // test.
        listener.join(5000)
        assertFalse(listener.isAlive || socket.isConnected)
        activity.tapConnect() // connects anew: the shadow's one socket is closed now
        waitFor { toast() == app.getString(R.string.connection_failed) + ": socket closed" }
    }

    @Test
    fun testModeFeedsFakeReadings() {
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        // Set by reflection on the not yet created activity, so onCreate already sees test mode.
        MainActivity::class.java.getDeclaredField("isTesting").apply { isAccessible = true }.set(controller.get(), true)
        val activity = controller.setup().get()
        assertEquals(app.getString(R.string.is_testing_mode), toast())
        // One entry means the first fake reading replaced the startup readings rather than adding
        // to them.
        waitFor { activity.entries(R.id.temp_chart).size == 1 }
        val fake = activity.entries(R.id.temp_chart).last().y
        assertEquals(app.getString(R.string.temp_format, fake), activity.text(R.id.temp_circle))
        assertEquals(1, activity.entries(R.id.hum_chart).size)
    }
}
