// Stand-in for the Samsung Knox SDK, which only a Samsung device provides: it keeps the device's
// policies in memory, one device per running application.
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.keystore.CertificateProvisioning;
import com.samsung.android.knox.net.apn.ApnSettingsPolicy;
import com.samsung.android.knox.net.firewall.Firewall;

/**
 * Hands out one shared instance per application context, with its firewall, APN and keystore
 * policies held as plain fields created alongside it.
 */
public class EnterpriseDeviceManager {
    private static EnterpriseDeviceManager device;

    private final Context application;
    private final Firewall firewall = new Firewall();
    private final ApnSettingsPolicy apnSettingsPolicy = new ApnSettingsPolicy();
    private final CertificateProvisioning certificateProvisioning = new CertificateProvisioning();

    private EnterpriseDeviceManager(Context application) {
        this.application = application;
    }

    public static synchronized EnterpriseDeviceManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        // A different application context gives a new instance whose policies start empty.
        if (device == null || device.application != application) {
            device = new EnterpriseDeviceManager(application);
        }
        return device;
    }

    public Firewall getFirewall() {
        return firewall;
    }

    public ApnSettingsPolicy getApnSettingsPolicy() {
        return apnSettingsPolicy;
    }

    public CertificateProvisioning getCertificateProvisioning() {
        return certificateProvisioning;
    }
}
