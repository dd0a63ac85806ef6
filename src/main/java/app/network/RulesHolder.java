package app.network;

import java.util.ArrayList;

/**
 * Holds the given list itself, not a copy, so later changes to it show here.
 */
public final class RulesHolder {
    public final ArrayList<FirewallController.NetworkInterfaceEntry> rules;

    public RulesHolder(ArrayList<FirewallController.NetworkInterfaceEntry> rulesList) {
        f.l.b.d_2.d(rulesList, "rulesList");
        this.rules = rulesList;
    }
}
