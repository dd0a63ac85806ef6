// Stand-in for the Samsung Knox SDK's CertificateProvisioning: the device's keystore, which a test or
// the launcher fills through keystore.
package com.samsung.android.knox.keystore;

import java.util.ArrayList;
import java.util.List;

public class CertificateProvisioning {
    public final List<CertificateInfo> keystore = new ArrayList<>();

    public synchronized List<CertificateInfo> getCertificatesFromKeystore(int keystoreType) {
        return new ArrayList<>(keystore);
    }

    public synchronized boolean deleteCertificateFromKeystore(CertificateInfo info, int keystoreType) {
        return keystore.removeIf(stored -> stored.getCertificate().equals(info.getCertificate()));
    }
}
