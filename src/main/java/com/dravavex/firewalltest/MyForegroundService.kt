/*
 * Runs a foreground service that, on its start action, adds Knox firewall rules and enables the
 * firewall. The rules deny every IPv4 and IPv6 address for all apps and allow two IPv4 ranges for
 * this package only. While the service lives, a network callback probes each internet-capable
 * network by reading four bytes from a configured URL over that network. It compares them with a
 * code built from the current year and month. The result tells FirewallController to allow or
 * block the cellular or Wi-Fi interface. RulesHolder events arriving on EventBus redraw the
 * notification's per-interface status icons. onCreate registers the subscriber, callback and
 * screen-on receiver, and onDestroy releases each of them.
 */
package com.dravavex.firewalltest

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.IBinder
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import app.network.FirewallController
import app.network.ProactiveNetworkReceiver
import app.network.RulesHolder
import app.network.Logger.logMessage
import com.samsung.android.knox.AppIdentity
import com.samsung.android.knox.net.firewall.Firewall
import com.samsung.android.knox.net.firewall.Firewall.Direction
import com.samsung.android.knox.net.firewall.Firewall.NetworkInterface
import com.samsung.android.knox.net.firewall.Firewall.NetworkInterface.MOBILE_DATA_ONLY
import com.samsung.android.knox.net.firewall.Firewall.NetworkInterface.WIFI_DATA_ONLY
import com.samsung.android.knox.net.firewall.Firewall.PortLocation
import com.samsung.android.knox.net.firewall.Firewall.Protocol
import com.samsung.android.knox.net.firewall.FirewallRule
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.net.URL
import java.util.Calendar

/**
 * Foreground service that installs the Knox firewall rules and checks each network against a test server.
 */
@SuppressLint("NewApi")
class MyForegroundService : Service() {
    /**
     * Resolved lazily on first use, which happens in onCreate through registerNetworkCallback,
     * after the service context is attached.
     */
    val connectivityManager by lazy {
        getSystemService(ConnectivityManager::class.java) as ConnectivityManager
    }

    private val notificationManager by lazy {
        getSystemService(NotificationManager::class.java) as NotificationManager
    }

    /**
     * Stays null until registerNetworkCallback builds it. onDestroy unregisters it only if it was
     * set.
     */
    @JvmField
    var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Created at most once, in onCreate, and unregistered in onDestroy.
     */
    private var screenReceiver: BroadcastReceiver? = null

    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // EventBus needs at least one @Subscribe method on the registered object;
        // onInternetChanged provides it. The matching unregister in onDestroy keeps the bus from
        // holding a dead service.
        EventBus.getDefault().register(this)
        registerNetworkCallback()
        if (screenReceiver == null) {
            screenReceiver = ProactiveNetworkReceiver(this)
        }
        // ACTION_SCREEN_ON is delivered only to receivers registered at runtime, which is why it
        // is registered here and not in a manifest.
        registerReceiver(screenReceiver, IntentFilter(Intent.ACTION_SCREEN_ON))
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        networkCallback?.let {
            connectivityManager.unregisterNetworkCallback(it)
        }
        screenReceiver?.let {
            unregisterReceiver(it)
        }
    }

    @Subscribe
    fun onInternetChanged(event: RulesHolder) {
        // The views start with both icons gray, so an interface that has no rule in the event
        // stays gray.
        val remoteViews = buildRemoteViews()
        event.rules.forEach {
            // Any interface other than MOBILE_DATA_ONLY is drawn on the Wi-Fi icon. A later rule
            // for the same icon overwrites an earlier one.
            val imageView = if (it.networkInterface == NetworkInterface.MOBILE_DATA_ONLY) {
                R.id.ivNotiCellular
            } else {
                R.id.ivNotiWifi
            }
            val res = if (it.hasRule) R.drawable.ic_status_green else R.drawable.ic_status_red
            remoteViews.setImageViewResource(imageView, res)
        }
        val notification = buildNotification()
        notification.setCustomContentView(remoteViews)
        // Id 1 is the id passed to startForeground, so this replaces the foreground notification
        // instead of adding a second one.
        notificationManager.notify(1, notification.build())
    }

    /**
     * A restart delivered with a null intent falls to the else branch and returns START_NOT_STICKY
     * without touching the firewall.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return when (intent?.action) {
            "start_service" -> {
                logMessage(applicationContext, "Received a start service action.")
                // The service enters the foreground before the Knox calls, so the notification
                // appears even if rule installation throws.
                startForeground(1, buildNotification().build())

                // Add a system-wide block rule for ALL networks
                val firewallController = FirewallController(applicationContext)

                // Using wildcard '*' to signify all apps
                val allApps = AppIdentity().apply { setPackageName("*") }
                // Both allow rules use this identity, so the two permitted ranges apply only to
                // this package. All other apps stay under the deny rules.
                val ownApp = AppIdentity().apply { setPackageName(firewallController.context.packageName) }
                val allInterfaces = NetworkInterface.ALL_NETWORKS
                val allDirections = Direction.ALL
                val allPorts = PortLocation.ALL
                val allProtocols = Protocol.ALL

                // Four rules go in one call. Two deny everything for every app, one per address
                // family, and two allow IPv4 ranges for this package.
                firewallController.getFirewall().addRules(
                    arrayOf(
                        // block out ipv4
                        FirewallRule(
                            FirewallRule.RuleType.DENY,
                            Firewall.AddressType.IPV4
                        ).apply {
                            setIpAddress("*")
                            setApplication(allApps)
                            setNetworkInterface(allInterfaces)
                            setDirection(allDirections)
                            setPortLocation(allPorts)
                            setProtocol(allProtocols)
                        },

                        // block out ipv6
                        FirewallRule(
                            FirewallRule.RuleType.DENY,
                            Firewall.AddressType.IPV6
                        ).apply {
                            setIpAddress("*")
                            setApplication(allApps)
                            setNetworkInterface(allInterfaces)
                            setDirection(allDirections)
                            setPortLocation(allPorts)
                            setProtocol(allProtocols)
                        },

                        // allow local network IP addresses
                        FirewallRule(
                            FirewallRule.RuleType.ALLOW,
                            Firewall.AddressType.IPV4
                        ).apply {
                            setIpAddress("192.168.0.0-192.168.255.255")
                            setApplication(ownApp)
                            setNetworkInterface(allInterfaces)
                            setDirection(allDirections)
                            setPortLocation(allPorts)
                            setProtocol(allProtocols)
                        },

                        // allow a fixed public IP address range
                        FirewallRule(
                            FirewallRule.RuleType.ALLOW,
                            Firewall.AddressType.IPV4
                        ).apply {
                            setIpAddress("203.0.113.0-203.0.113.255")
                            setApplication(ownApp)
                            setNetworkInterface(allInterfaces)
                            setDirection(allDirections)
                            setPortLocation(allPorts)
                            setProtocol(allProtocols)
                        }
                    )
                )

                // Ensure the firewall is enabled
                if (!firewallController.getFirewall().isFirewallEnabled) {
                    firewallController.getFirewall().enableFirewall(true)
                }

                START_STICKY
            }

            "stop_service" -> {
                logMessage(applicationContext, "Received a stop service action.")
                // Passing true also removes the ongoing notification.
                stopForeground(true)
                stopSelf()
                START_NOT_STICKY
            }
            else -> START_NOT_STICKY
        }
    }

    /**
     * Takes the last two digits of the year and the one-based month zero-padded to two digits,
     * then reverses each part. Example: year digits "31" and month index 4 (fifth month, "05")
     * give "13" + "50" = "1350".
     */
    private fun buildDateCode(): String {
        val c = Calendar.getInstance()
        val partA = c[Calendar.YEAR].toString().substring(2, 4)
        var partB = (c[Calendar.MONTH] + 1).toString()
        // Month indexes 0 to 8 are single-digit months 1 to 9, so these get the leading zero.
        if (c[Calendar.MONTH] < 9) {
            partB = "0$partB"
        }
        val reversedA = StringBuilder(partA).reverse().toString()
        val reversedB = StringBuilder(partB).reverse().toString()
        return reversedA + reversedB
    }

    /**
     * Returns the builder, not a built notification, so onInternetChanged can replace the content
     * view before building.
     */
    private fun buildNotification(): NotificationCompat.Builder {
        val notificationBuilder = NotificationCompat.Builder(
            this,
            "dravavex.firewall"
        )
        notificationBuilder.setCustomContentView(buildRemoteViews())
        notificationBuilder.setSmallIcon(R.drawable.logo)
        return notificationBuilder
    }

    private fun buildRemoteViews(): RemoteViews {
        // Gray marks an interface whose state is not yet known.
        val remoteViews = RemoteViews(packageName, R.layout.notification_small)
        remoteViews.setImageViewResource(R.id.ivNotiCellular, R.drawable.ic_status_gray)
        remoteViews.setImageViewResource(R.id.ivNotiWifi, R.drawable.ic_status_gray)
        return remoteViews
    }

    fun registerNetworkCallback() {
        // The callback object is built only once, even if this method runs again.
        if (networkCallback == null) {
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onCapabilitiesChanged(
                    network: Network,
                    networkCapabilities: NetworkCapabilities,
                ) {
                    super.onCapabilitiesChanged(network, networkCapabilities)
                    // Only internet-capable networks are probed; other capability updates are
                    // ignored.
                    if (networkCapabilities.hasCapability(
                            NetworkCapabilities.NET_CAPABILITY_INTERNET
                        )
                    ) {
                        // Starts false, so any exception, timeout or mismatch ends in blocking the
                        // interface in the finally block.
                        var contentReceived = false
                        try {
                            logMessage(applicationContext, "Checking network ${connectivityManager.getLinkProperties(network)?.interfaceName}")

                            // Try to download a tiny date code from the test server set in service_prefs.
                            val url = URL(getSharedPreferences("service_prefs", MODE_PRIVATE)
                                .getString("test_server_url", "http://192.168.72.208/050"))
                            // Network.openConnection sends the request over this specific network,
                            // not over the current default network.
                            val urlConnection = network.openConnection(url)
                            // Each timeout is two seconds, so a silent server holds the callback
                            // for a bounded time before the interface is blocked.
                            urlConnection.connectTimeout = 2000
                            urlConnection.readTimeout = 2000
                            val datacode = ByteArray(4)

                            // Compare the served date code with the one built locally
                            urlConnection.inputStream.use {
                                // A single read may return fewer than four bytes. The unfilled
                                // bytes stay zero and the comparison then fails.
                                it.read(datacode)
                                val builtDateCode = buildDateCode()
                                // String(ByteArray) decodes with the platform default charset
                                // before comparing with the four-character code.
                                contentReceived = builtDateCode == String(datacode)
                            }
                        } catch (e: Exception) {
                            logMessage(applicationContext, "checkThisNetwork() ${e.localizedMessage}")
                        } finally {
                            // The finally block runs on success and on failure. Cellular is tested
                            // first, so a network reporting both transports counts as cellular.
                            // Other transports such as Ethernet or VPN change no rule.
                            val firewallController = FirewallController(applicationContext)
                            when {
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                                    firewallController.setInterfaceAllowed(MOBILE_DATA_ONLY, contentReceived)
                                }
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                                    firewallController.setInterfaceAllowed(WIFI_DATA_ONLY, contentReceived)
                                }
                            }
                        }
                    }
                }
            }
        }
        // Several addTransportType calls mean a network with any one of these transports matches,
        // as long as it has internet capability.
        val networkRequest = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_LOWPAN)
            .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        // requestNetwork asks the system to bring up or keep a matching network, not just to
        // listen. The callback is non-null because the branch above assigned it whenever it was
        // missing.
        connectivityManager.requestNetwork(networkRequest, networkCallback!!)
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
