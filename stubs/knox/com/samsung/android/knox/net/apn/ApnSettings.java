// Stand-in for the Samsung Knox SDK's ApnSettings: the values of one APN.
package com.samsung.android.knox.net.apn;

public class ApnSettings {
    private String name;
    private String apn;

    public void setName(String name) {
        this.name = name;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }
}
