// Stand-in for the Samsung Knox SDK's ApnSettingsPolicy: keeps the device's APNs and the preferred one.
package com.samsung.android.knox.net.apn;

import java.util.LinkedHashMap;
import java.util.Map;

public class ApnSettingsPolicy {
    public final Map<Long, ApnSettings> apns = new LinkedHashMap<>();
    public long preferredApn = -1;
    private long lastId;

    public synchronized long createApnSettings(ApnSettings settings) {
        apns.put(++lastId, settings);
        return lastId;
    }

    public synchronized boolean setPreferredApn(long id) {
        if (!apns.containsKey(id)) {
            return false;
        }
        preferredApn = id;
        return true;
    }

    public synchronized boolean deleteApn(long id) {
        return apns.remove(id) != null;
    }
}
