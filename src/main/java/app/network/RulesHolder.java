/*
 * Holds a non-null list of network interface entries; the list is stored as given, not copied, so
 * later changes by the caller show through.
 */
package app.network;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class RulesHolder {
    public final ArrayList<FirewallController.NetworkInterfaceEntry> rules;

    public RulesHolder(ArrayList<FirewallController.NetworkInterfaceEntry> rulesList) {
        Intrinsics.checkNotNullParameter(rulesList, "rulesList");
        this.rules = rulesList;
    }
}
