/*
 * Uses the Knox firewall to allow or block all traffic on one network interface and reports which
 * connected interfaces currently have such a rule. setInterfaceAllowed adds or removes a single
 * wildcard IPv4 ALLOW rule and restarts the firewall. It then posts a RulesHolder built by
 * collectNetworkInterfaces on the default EventBus, so subscribers get a fresh snapshot after each
 * change. collectNetworkInterfaces reads internet-capable networks from ConnectivityManager and
 * marks the entries that match an enabled wildcard rule. The Firewall instance is fetched lazily
 * once and reused through getFirewall.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.samsung.android.knox.AppIdentity
import com.samsung.android.knox.EnterpriseDeviceManager
import com.samsung.android.knox.net.firewall.Firewall
import com.samsung.android.knox.net.firewall.Firewall.NetworkInterface
import com.samsung.android.knox.net.firewall.FirewallRule
import org.greenrobot.eventbus.EventBus

class FirewallController(val context: Context) {

    /**
     * Created on the first getFirewall call, so constructing the controller does not touch Knox.
     */
    private val firewallLazy: Lazy<Firewall> = lazy {
        EnterpriseDeviceManager.getInstance(context).firewall
    }

    fun setInterfaceAllowed(
        networkInterface: Firewall.NetworkInterface,
        allowed: Boolean
    ) {
        Logger.logMessage(context, "${if (allowed) "Allowing" else "Blocking"} ${networkInterface.name}")

        val appIdentity = AppIdentity()
        appIdentity.packageName = "*"

        // The rule covers every app, address, direction, port and protocol on the given interface.
        // The remove branch builds the same rule as the add branch.
        val ipV4Rule = FirewallRule(FirewallRule.RuleType.ALLOW, Firewall.AddressType.IPV4)
        ipV4Rule.ipAddress = "*"
        ipV4Rule.application = appIdentity
        ipV4Rule.networkInterface = networkInterface

        ipV4Rule.direction = Firewall.Direction.ALL
        ipV4Rule.portLocation = Firewall.PortLocation.ALL
        ipV4Rule.protocol = Firewall.Protocol.ALL

        if (allowed) {
            getFirewall().addRules(arrayOf(ipV4Rule))
        } else {
            getFirewall().removeRules(arrayOf(ipV4Rule))
        }

        // The firewall is switched off and back on after every change, whichever branch ran.
        getFirewall().enableFirewall(false)
        getFirewall().enableFirewall(true)

        EventBus.getDefault().post(RulesHolder(collectNetworkInterfaces()))
    }

    fun collectNetworkInterfaces(): ArrayList<NetworkInterfaceEntry> {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val networkInterfaces = ArrayList<NetworkInterfaceEntry>()

        for (network in connectivityManager.allNetworks) {
            val nc: NetworkCapabilities? = connectivityManager.getNetworkCapabilities(network)
            if (nc != null &&
                nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            ) {
                // A network with both cellular and Wi-Fi transport adds two entries. Several
                // networks with the same transport add duplicate entries, and only the first of
                // them can be marked below because firstOrNull is used.
                if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    networkInterfaces.add(
                        NetworkInterfaceEntry(NetworkInterface.MOBILE_DATA_ONLY, false)
                    )
                }
                if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    networkInterfaces.add(
                        NetworkInterfaceEntry(NetworkInterface.WIFI_DATA_ONLY, false)
                    )
                }
            }
        }

        // With no internet-capable network, the firewall is not queried and the empty list is
        // returned.
        if (networkInterfaces.isEmpty()) return networkInterfaces

        val enabledRules = getFirewall().getRules(
            1,
            FirewallRule.Status.ENABLED
        )

        enabledRules?.let {
            if(it.isNotEmpty()) {
                for (rule in it) {
                    // Only wildcard-address rules count. For example, an enabled WIFI_DATA_ONLY
                    // rule with ipAddress "*" sets hasRule on the Wi-Fi entry, while a rule for a
                    // specific address is ignored.
                    if (rule.ipAddress == "*") {
                        networkInterfaces.firstOrNull { entry ->
                            entry.networkInterface == rule.networkInterface
                        }?.apply {
                            hasRule = true
                        }
                    }
                }
            }
        }
        return networkInterfaces
    }

    fun getFirewall(): Firewall {
        return firewallLazy.value
    }

    /**
     * hasRule starts false and is set true by collectNetworkInterfaces when an enabled wildcard
     * rule matches the interface.
     */
    class NetworkInterfaceEntry(
        val networkInterface: Firewall.NetworkInterface,
        var hasRule: Boolean
    )

}
