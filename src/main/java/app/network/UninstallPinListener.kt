/*
 * Handles the confirm button of an uninstall PIN dialog: it computes the expected PIN, compares it
 * with the text in pinInput, and on a match tears down what the app set up. The teardown runs in a
 * fixed order: deactivate through MainActivity, cancel two unique WorkManager jobs, send a stop
 * action to MyForegroundService, mark the app not operational, delete a recorded APN, delete a
 * bundled certificate from the keystore, and finally remove the device admin. Each Knox and
 * admin-removal step catches its own Throwable, so one failure does not stop the later steps. A
 * wrong PIN only shows a toast.
 */
package app.network

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.widget.EditText
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.work.WorkManager
import app.network.Logger.logMessage
import app.network.Logger.stackTraceOf
import com.samsung.android.knox.EnterpriseDeviceManager
import com.samsung.android.knox.keystore.CertificateInfo
import com.samsung.android.knox.keystore.CertificateProvisioning
import com.dravavex.firewalltest.MainActivity
import com.dravavex.firewalltest.MyDeviceAdminReceiver
import com.dravavex.firewalltest.MyForegroundService
import com.dravavex.firewalltest.R
import java.io.InputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Calendar

class UninstallPinListener(
    private val activity: MainActivity,
    private val pinInput: EditText
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The expected PIN depends on the stored integer, the weekday and the year
        val correctAnswer: Int = activity.let { context ->
            val currentTime = Calendar.getInstance()
            // For example, with a stored integer of 7 on a DAY_OF_WEEK of 2 in year Y, the PIN is
            // (2 + Y) × 7, so it changes with each weekday. If no integer is stored, the default 0
            // makes the PIN "0". Large stored values wrap on Int overflow.
            val simpleAdminUninstallPreferences =
                context.getSharedPreferences("admin_uninstall_pref", Context.MODE_PRIVATE)
            val uninstallPinInteger = simpleAdminUninstallPreferences.getInt("uninstall_pin_integer", 0)

            val currentDayOfWeek = currentTime.get(Calendar.DAY_OF_WEEK)
            val currentYear = currentTime.get(Calendar.YEAR)
            (currentDayOfWeek + currentYear) * uninstallPinInteger
        }

        // Compared as decimal strings, so input with spaces or leading zeros does not match.
        if (pinInput.text.toString() == correctAnswer.toString()) {
            val appContext = activity.applicationContext
            // Nothing further is torn down unless deactivateAdmin(true, ...) returns true.
            if (MainActivity.deactivateAdmin(true, appContext)) {
                val operationWorkManagerCheck = WorkManager.getInstance(appContext)
                // Cancelling a unique name that has no scheduled work does nothing.
                operationWorkManagerCheck.cancelUniqueWork(
                    "run_checks"
                )
                operationWorkManagerCheck.cancelUniqueWork(
                    "imei_checker_work"
                )

                val intent = Intent(appContext, MyForegroundService::class.java).apply {
                    action = "stop_service"
                }
                // On Android O and later, startForegroundService is used. The intent carries the
                // stop_service action in either branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(appContext, intent)
                } else {
                    appContext.startService(intent)
                }

                val currentState = appContext.getSharedPreferences("license_prefs", Context.MODE_PRIVATE)
                // The flag is written before the Knox cleanup, so it is set even if that cleanup
                // fails.
                currentState.edit().putBoolean("is_app_operational", false).apply()

                val prefs: SharedPreferences = appContext.getSharedPreferences("service_prefs", Context.MODE_PRIVATE)
                val createdUIDLong = prefs.getLong("created_apn_uid", -1)
                // -1 is the default used when no APN UID was stored, in which case deletion is
                // skipped.
                if (createdUIDLong != -1L) {
                    try {
                        val edm = EnterpriseDeviceManager.getInstance(appContext)
                        val apnPolicy = edm.apnSettingsPolicy
                        val deleted = apnPolicy.deleteApn(createdUIDLong)
                        logMessage(appContext, "Deleting APN $createdUIDLong was " +
                                if (deleted) "successful." else "unsuccessful."
                        )
                    } catch (t: Throwable) {
                        logMessage(appContext, "removeCreatedAPN() ${t.localizedMessage}${stackTraceOf(t)}")
                    }
                }

                try {
                    val edm: EnterpriseDeviceManager = EnterpriseDeviceManager.getInstance(appContext)
                    val certificateProvisioning: CertificateProvisioning = edm.certificateProvisioning
                    // The certificate to delete is rebuilt from the bundled raw resource and
                    // removed from keystore 1, the same keystore CertificateCheckTask reads.
                    val inputStream: InputStream = appContext.resources.openRawResource(R.raw.netfree)
                    val cf: CertificateFactory = CertificateFactory.getInstance("X.509")
                    val cert: X509Certificate = cf.generateCertificate(inputStream) as X509Certificate
                    val certificateInfo = CertificateInfo(cert)
                    val certDeleted = certificateProvisioning.deleteCertificateFromKeystore(
                        certificateInfo, 1
                    )

                    logMessage(appContext, "Deleting certificate " +
                            if (certDeleted) "succeeded." else "failed."
                    )
                } catch (t: Throwable) {
                    logMessage(appContext, "deleteCertificate() ${t.localizedMessage}${stackTraceOf(t)}")
                }

                var isActiveAdmin: Boolean
                val me = ComponentName(appContext, MyDeviceAdminReceiver::class.java)
                val dpm = appContext.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
                // A null activeAdmins list counts as not active.
                isActiveAdmin = dpm.activeAdmins?.contains(me) ?: false

                // removeActiveAdmin is called only while the receiver is still listed as an active
                // admin, and only after the Knox steps above have run. Failures are logged, not
                // rethrown.
                if (isActiveAdmin) {
                    try {
                        dpm.removeActiveAdmin(ComponentName(appContext, MyDeviceAdminReceiver::class.java))
                    } catch (t: Throwable) {
                        logMessage(appContext, "removeAdmin() ${t.localizedMessage}${stackTraceOf(t)}")
                    }
                }
            }
        } else {
            // A mismatch shows the incorrect-password toast and changes no stored state.
            Toast.makeText(activity, activity.getString(R.string.incorrect_password), Toast.LENGTH_SHORT).show()
        }

    }
}
