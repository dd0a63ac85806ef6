// Stand-in for the Samsung Knox SDK's FirewallRule; two rules of the same content are equal.
package com.samsung.android.knox.net.firewall;

import com.samsung.android.knox.AppIdentity;

/**
 * Holds each field as set and compares rules by their toString text, so the stub Firewall's
 * addRules skips, and removeRules deletes, any rule equal in every field.
 */
public class FirewallRule {
    public enum RuleType {
        /**
         * These masks are the bits Firewall.getRules tests against its typeMask.
         */
        ALLOW(1), DENY(2);

        final int mask;

        RuleType(int mask) {
            this.mask = mask;
        }
    }

    public enum Status { ENABLED }

    final RuleType type;
    private final Firewall.AddressType addressType;
    private String ipAddress;
    private AppIdentity application;
    private Firewall.NetworkInterface networkInterface;
    private Firewall.Direction direction;
    private Firewall.PortLocation portLocation;
    private Firewall.Protocol protocol;

    public FirewallRule(RuleType type, Firewall.AddressType addressType) {
        this.type = type;
        this.addressType = addressType;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public AppIdentity getApplication() {
        return application;
    }

    public void setApplication(AppIdentity application) {
        this.application = application;
    }

    public Firewall.NetworkInterface getNetworkInterface() {
        return networkInterface;
    }

    public void setNetworkInterface(Firewall.NetworkInterface networkInterface) {
        this.networkInterface = networkInterface;
    }

    public Firewall.Direction getDirection() {
        return direction;
    }

    public void setDirection(Firewall.Direction direction) {
        this.direction = direction;
    }

    public Firewall.PortLocation getPortLocation() {
        return portLocation;
    }

    public void setPortLocation(Firewall.PortLocation portLocation) {
        this.portLocation = portLocation;
    }

    public Firewall.Protocol getProtocol() {
        return protocol;
    }

    public void setProtocol(Firewall.Protocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FirewallRule && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return type + " " + addressType + " " + ipAddress + " app " + application + " on " + networkInterface
                + " " + direction + " " + portLocation + " " + protocol;
    }
}
