// Stand-in for the Samsung Knox SDK's CertificateInfo: a certificate in a keystore.
package com.samsung.android.knox.keystore;

import java.security.cert.Certificate;

public class CertificateInfo {
    private final Certificate certificate;
    private boolean systemPreloaded;

    public CertificateInfo(Certificate certificate) {
        this.certificate = certificate;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public boolean getSystemPreloaded() {
        return systemPreloaded;
    }

    public void setSystemPreloaded(boolean systemPreloaded) {
        this.systemPreloaded = systemPreloaded;
    }
}
