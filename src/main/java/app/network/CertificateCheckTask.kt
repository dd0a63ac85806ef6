/*
 * Checks whether any non-preloaded certificate in Knox keystore 1 has one fixed serial number,
 * reports the result to MainActivity on the main thread, and logs it. checkCertificate is a
 * suspend function: the Knox lookup runs on whatever dispatcher the caller uses, and only the
 * activity call switches to Dispatchers.Main.
 */
package app.network

import android.content.Context
import app.network.Logger.logMessage
import app.network.Logger.stackTraceOf
import com.samsung.android.knox.EnterpriseDeviceManager
import com.dravavex.firewalltest.MainActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.security.cert.X509Certificate

class CertificateCheckTask(private val activity: MainActivity, private val context: Context) {

    suspend fun checkCertificate() {
        try {
            val edm = EnterpriseDeviceManager.getInstance(context)
            val certificateProvisioning = edm.certificateProvisioning

            var isInstalled = false
            val certificates = certificateProvisioning.getCertificatesFromKeystore(1)

            for (cert in certificates) {
                // Preloaded system certificates are skipped, so only certificates added later can
                // match.
                if (cert.systemPreloaded) continue
                // A non-X.509 entry makes this cast throw, which lands in the generic catch below
                // and skips the UI update.
                val certificate = cert.certificate as X509Certificate
                val serialNumber = certificate.serialNumber.toString()
                if ("15160056917498156394" == serialNumber) {
                    isInstalled = true
                }
            }

            withContext(Dispatchers.Main) {
                // Passes 3 when a match was found and 2 otherwise.
                activity.showCertificateState(
                    if (isInstalled) 3
                    else 2
                )
            }
            logMessage(context, "Certificate is ${if (isInstalled) "already installed." else "not yet installed."}")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logMessage(context, "CertChecker() ${e.localizedMessage}${stackTraceOf(e)}")
        }
    }
}
