// Stand-in for the Samsung Knox SDK's AppIdentity: the app a firewall rule applies to.
package com.samsung.android.knox;

public class AppIdentity {
    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return packageName;
    }
}
