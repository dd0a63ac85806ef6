// Stand-in for the Samsung Knox SDK's Firewall: keeps the device's rules and whether it is enabled.
package com.samsung.android.knox.net.firewall;

import java.util.ArrayList;
import java.util.List;

public class Firewall {
    public enum NetworkInterface { ALL_NETWORKS, MOBILE_DATA_ONLY, WIFI_DATA_ONLY }

    public enum Direction { ALL }

    public enum PortLocation { ALL }

    public enum Protocol { ALL }

    public enum AddressType { IPV4, IPV6 }

    private final List<FirewallRule> rules = new ArrayList<>();
    private boolean enabled;

    public synchronized void addRules(FirewallRule[] added) {
        for (FirewallRule rule : added) {
            if (!rules.contains(rule)) {
                rules.add(rule);
            }
        }
    }

    public synchronized void removeRules(FirewallRule[] removed) {
        rules.removeAll(List.of(removed));
    }

    public synchronized void enableFirewall(boolean enable) {
        enabled = enable;
    }

    public synchronized boolean isFirewallEnabled() {
        return enabled;
    }

    /** The rules whose type is in the mask (1 ALLOW, 2 DENY); they are ENABLED while the firewall is. */
    public synchronized List<FirewallRule> getRules(int typeMask, FirewallRule.Status status) {
        List<FirewallRule> found = new ArrayList<>();
        for (FirewallRule rule : rules) {
            if (enabled && status == FirewallRule.Status.ENABLED && (typeMask & rule.type.mask) != 0) {
                found.add(rule);
            }
        }
        return found;
    }
}
