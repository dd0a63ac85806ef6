/*
 * Tests the foreground service and the firewall helpers under Robolectric against a local
 * DateCodeServer. start stores the server URL and runs the service's start command. announce gives
 * a Robolectric network internet capability and, unless told not to, delivers it to every
 * registered callback one or more times. allowed lists interfaces with a wildcard rule, and
 * shownIcon reads which drawable the notification shows for one interface. One service controller
 * and one server are shared per test instance and torn down in tearDown.
 */
package com.dravavex.firewalltest

import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.FrameLayout
import android.widget.ImageView
import app.network.FirewallController
import app.network.Logger
import com.samsung.android.knox.EnterpriseDeviceManager
import com.samsung.android.knox.net.firewall.Firewall.NetworkInterface.MOBILE_DATA_ONLY
import com.samsung.android.knox.net.firewall.Firewall.NetworkInterface.WIFI_DATA_ONLY
import com.samsung.android.knox.net.firewall.FirewallRule
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.DateCodeServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val firewall get() = EnterpriseDeviceManager.getInstance(app).firewall
    private val connectivity get() = app.getSystemService(ConnectivityManager::class.java)!!
    private val log get() = File(app.externalCacheDir, "log.txt")
    private val server = DateCodeServer()
    /**
     * Built once for each test instance; start runs create and startCommand, and tearDown runs
     * destroy.
     */
    private val controller = Robolectric.buildService(MyForegroundService::class.java, Intent("start_service"))

    @After
    fun tearDown() {
        controller.destroy()
        server.close()
    }

    private fun start(url: String = server.url()): MyForegroundService {
        app.getSharedPreferences("service_prefs", 0).edit().putString("test_server_url", url).commit()
        return controller.create().startCommand(0, 1).get()
    }

    /** Robolectric's network 1 is Wi-Fi and 0 cellular; the network gains internet and is announced. */
    private fun announce(netId: Int, transport: Int, toCallbacks: Boolean = true, times: Int = 1) {
        val network = ShadowNetwork.newInstance(netId)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(transport)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // The capabilities are stored in the connectivity manager even when callbacks are skipped,
        // so code that queries the manager directly still sees the network.
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities)
        if (toCallbacks) repeat(times) { shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(network, capabilities) } }
    }

    /**
     * Lists the network interface of each enabled rule of the queried type whose address is the
     * wildcard.
     */
    private fun allowed() = firewall.getRules(1, FirewallRule.Status.ENABLED).filter { it.ipAddress == "*" }.map { it.networkInterface }

    private fun shownIcon(viewId: Int): Int {
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1)
        // Applying the notification's RemoteViews yields a real view tree to inspect.
        val view = notification.contentView.apply(app, FrameLayout(app))
        // createdFromResId tells which drawable resource the icon was set from.
        return shadowOf(view.findViewById<ImageView>(viewId)!!.drawable).createdFromResId
    }

    @Test
    fun startServiceGoesForegroundWithTheFourRulesAndTheFirewallOn() {
        val service = start()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertTrue(firewall.isFirewallEnabled)
        // Two deny-all rules cover IPv4 and IPv6, and two IPv4 ranges are allowed for this package
        // only, on all networks.
        assertEquals(
            listOf(
                "DENY IPV4 * app * on ALL_NETWORKS ALL ALL ALL",
                "DENY IPV6 * app * on ALL_NETWORKS ALL ALL ALL",
                "ALLOW IPV4 192.168.0.0-192.168.255.255 app com.dravavex.firewalltest on ALL_NETWORKS ALL ALL ALL",
                "ALLOW IPV4 203.0.113.0-203.0.113.255 app com.dravavex.firewalltest on ALL_NETWORKS ALL ALL ALL",
            ),
            firewall.getRules(3, FirewallRule.Status.ENABLED).map { it.toString() }
        )
    }

    @Test
    fun stopServiceStopsIt() {
        val service = start()
        service.onStartCommand(Intent("stop_service"), 0, 2)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(shadowOf(service).isForegroundStopped)
    }

    @Test
    fun wifiIsAllowedWhileTheServerServesTodaysCodeAndBlockedWhenItIsUnreachable() {
        start()
        // Announcing Wi-Fi while the server answers adds an allow rule for Wi-Fi only and turns
        // its icon green. Cellular, never announced, stays gray.
        announce(1, NetworkCapabilities.TRANSPORT_WIFI)
        assertEquals(listOf(WIFI_DATA_ONLY), allowed())
        assertEquals(R.drawable.ic_status_green, shownIcon(R.id.ivNotiWifi))
        assertEquals(R.drawable.ic_status_gray, shownIcon(R.id.ivNotiCellular))

        // With the server closed, a new Wi-Fi announcement removes the allow rule and shows red,
        // while the firewall itself stays enabled.
        server.close()
        announce(1, NetworkCapabilities.TRANSPORT_WIFI)
        assertEquals(listOf<Any>(), allowed())
        assertTrue(firewall.isFirewallEnabled)
        assertEquals(R.drawable.ic_status_red, shownIcon(R.id.ivNotiWifi))
    }

    @Test
    fun eachCheckReleasesItsConnectionAndAServerThatSendsNothingTimesOut() {
        val connections = mutableSetOf<Int>()
        // The handler records each request's client port, so the set counts distinct connections.
        // A response length of 0 makes HttpServer send a chunked body of any length.
        val lineServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        lineServer.createContext("/050") { exchange ->
            connections += exchange.remoteAddress.port
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write("0000".toByteArray()) }
        }
        lineServer.start()
        start("http://127.0.0.1:${lineServer.address.port}/050")
        // One client port across two checks shows that the second request reused the connection
        // the first one handed back.
        announce(1, NetworkCapabilities.TRANSPORT_WIFI, times = 2)
        lineServer.stop(0)
        assertEquals(1, connections.size)

        // A backlog of 1 lets the operating system accept the TCP connection while nothing ever
        // answers. The check runs on a daemon thread and must end within 10 seconds, so the
        // service's read has to time out rather than hang.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
            app.getSharedPreferences("service_prefs", 0).edit().putString("test_server_url", "http://127.0.0.1:${silent.localPort}/050").commit()
            val check = thread(isDaemon = true) { announce(1, NetworkCapabilities.TRANSPORT_WIFI) }
            check.join(10_000)
            assertFalse(check.isAlive)
        }
        // A check that timed out leaves Wi-Fi without an allow rule.
        assertEquals(listOf<Any>(), allowed())
    }

    @Test
    fun cellularIsHandledOnItsOwnInterface() {
        start()
        // Network 0 is cellular, and its allow rule lands on the mobile-data interface on its own.
        announce(0, NetworkCapabilities.TRANSPORT_CELLULAR)
        assertEquals(listOf(MOBILE_DATA_ONLY), allowed())
        assertEquals(R.drawable.ic_status_green, shownIcon(R.id.ivNotiCellular))
    }

    @Test
    fun screenOnRegistersTheNetworkCallbackAnew() {
        // After screen-on, the same callback object is the only one registered, so registering
        // anew leaves no duplicate, and the log records the check it ran.
        val service = start()
        val callback = service.networkCallback
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(setOf(callback), shadowOf(connectivity).networkCallbacks)
        assertTrue(log.readText().contains("Running a proactive network check"))
    }

    @Test
    fun collectNetworkInterfacesReportsEachConnectedInterfaceAndItsAllowRule() {
        val controller = FirewallController(app)
        // Callbacks are skipped here because the result comes from the manager's stored
        // capabilities. Only Wi-Fi gets a rule, set directly through setInterfaceAllowed.
        assertEquals(listOf<Any>(), controller.collectNetworkInterfaces())
        announce(1, NetworkCapabilities.TRANSPORT_WIFI, toCallbacks = false)
        announce(0, NetworkCapabilities.TRANSPORT_CELLULAR, toCallbacks = false)
        controller.setInterfaceAllowed(WIFI_DATA_ONLY, true)
        assertEquals(
            mapOf(MOBILE_DATA_ONLY to false, WIFI_DATA_ONLY to true),
            controller.collectNetworkInterfaces().associate { it.networkInterface to it.hasRule }
        )
    }

    @Test
    fun logMessageAppendsToLogTxtAndStartsAnewPastFiveMegabytes() {
        // Each line carries a prefix ending in ": " before the message, which substringAfter
        // strips.
        Logger.logMessage(app, "first")
        Logger.logMessage(app, "second")
        assertEquals(listOf("first", "second"), log.readLines().map { it.substringAfter(": ") })

        // A file of 5 × 1048576 + 1 bytes is past the limit, so the next message starts a fresh
        // file holding only itself.
        log.writeBytes(ByteArray(5 * 1048576 + 1))
        Logger.logMessage(app, "third")
        assertEquals(listOf("third"), log.readLines().map { it.substringAfter(": ") })
        // With a null context nothing is written to log.txt.
        Logger.logMessage(null, "only to logcat")
        assertFalse(log.readText().contains("only to logcat"))
        // The trace comes back as text that includes the calling test method's frame.
        assertTrue(Logger.stackTraceOf(Exception()).contains("logMessageAppendsToLogTxtAndStartsAnewPastFiveMegabytes"))
    }
}
