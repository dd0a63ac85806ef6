/*
 * Exercises the main screen under Robolectric against the Knox device manager, covering APN setup,
 * the certificate state, the uninstall PIN dialog and the call-support dialog. launch builds the
 * activity and waits until the certificate check settles, so each test sees the finished screen.
 * uninstallWith launches, starts the service from the recorded intent, then fills in and confirms
 * the PIN dialog. The uninstall tests then inspect the firewall, the started services, the
 * preferences, the APNs, the keystore and the admin state.
 */
package com.dravavex.firewalltest

import android.app.AlertDialog
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.network.DismissClickListener
import com.samsung.android.knox.EnterpriseDeviceManager
import com.samsung.android.knox.keystore.CertificateInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.security.cert.CertificateFactory
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * As a getter it fetches the instance on every use instead of keeping one from construction.
     */
    private val device get() = EnterpriseDeviceManager.getInstance(app)
    private val admin = ComponentName(app, MyDeviceAdminReceiver::class.java)
    /**
     * The certificate is parsed from the raw resource on every access, and the tests add it to the
     * keystore to make it count as present.
     */
    private val netfree get() = CertificateFactory.getInstance("X.509").generateCertificate(app.resources.openRawResource(R.raw.netfree))

    /** Launches the screen as Android does, and waits until the certificate state replaces the progress bar. */
    private fun launch(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Polls for up to 10 seconds, idling the main looper between sleeps so that work posted
        // back from the background check can run. A timeout still returns the activity.
        val end = System.currentTimeMillis() + 10000
        while (activity.findViewById<View>(R.id.progressBar)!!.visibility == View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return activity
    }

    /**
     * Pairs the drawable resource id shown in the status image with the status text.
     */
    private fun shownState(activity: MainActivity) = Pair(
        shadowOf(activity.findViewById<ImageView>(R.id.firstImage)!!.drawable).createdFromResId,
        activity.findViewById<TextView>(R.id.secondTextView)!!.text.toString()
    )

    /** Opens the uninstall dialog, types the PIN and presses its positive button. */
    private fun uninstallWith(pin: String) {
        val activity = launch()
        // The service is started from the intent the activity queued, so the uninstall runs with
        // the service created as in a real launch.
        Robolectric.buildService(MyForegroundService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        activity.findViewById<View>(R.id.secondaryButton)!!.performClick()
        // The dialog's custom view is the numeric EditText that MainActivity adds.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(dialog).view as EditText).setText(pin)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets any work posted by the positive button finish before the assertions run.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun apnIsCreatedMadePreferredAndStoredOnce() {
        // The second launch finds created_apn_uid stored, and the policy still holds exactly the
        // one id.
        launch()
        val id = app.getSharedPreferences("service_prefs", 0).getLong("created_apn_uid", -1)
        assertEquals(setOf(id), device.apnSettingsPolicy.apns.keys)
        assertEquals(id, device.apnSettingsPolicy.preferredApn)
        launch()
        assertEquals(setOf(id), device.apnSettingsPolicy.apns.keys)
    }

    @Test
    fun certificateStateShowsWhetherTheCertificateIsInstalled() {
        assertEquals(Pair(R.drawable.ic_status_red, app.getString(R.string.certificate_missing)), shownState(launch()))
        // A system-preloaded copy of the certificate still shows as missing, and only a copy that
        // is not preloaded turns the state green.
        device.certificateProvisioning.keystore.add(CertificateInfo(netfree).apply { setSystemPreloaded(true) })
        assertEquals(Pair(R.drawable.ic_status_red, app.getString(R.string.certificate_missing)), shownState(launch()))
        device.certificateProvisioning.keystore.add(CertificateInfo(netfree))
        assertEquals(Pair(R.drawable.ic_status_green, app.getString(R.string.certificate_installed)), shownState(launch()))
    }

    @Test
    fun rightPinUninstalls() {
        // The expected PIN is (day of week + year) × the stored factor 7. With day of week 1 and
        // year 10 that is (1 + 10) × 7 = 77.
        val now = Calendar.getInstance()
        app.getSharedPreferences("admin_uninstall_pref", 0).edit().putInt("uninstall_pin_integer", 7).commit()
        device.certificateProvisioning.keystore.add(CertificateInfo(netfree))
        // The admin is made active first so the last assertion can see the uninstall deactivate
        // it.
        shadowOf(app.getSystemService(DevicePolicyManager::class.java)).setActiveAdmin(admin)

        uninstallWith(((now[Calendar.DAY_OF_WEEK] + now[Calendar.YEAR]) * 7).toString())

        // A correct PIN turns the firewall off, asks the service to stop, marks the app as not
        // operational, removes every APN and certificate, and deactivates the admin.
        assertFalse(device.firewall.isFirewallEnabled)
        assertEquals("stop_service", shadowOf(app).nextStartedService.action)
        assertFalse(app.getSharedPreferences("license_prefs", 0).getBoolean("is_app_operational", true))
        assertEquals(setOf<Long>(), device.apnSettingsPolicy.apns.keys)
        assertEquals(listOf<CertificateInfo>(), device.certificateProvisioning.keystore)
        assertFalse(app.getSystemService(DevicePolicyManager::class.java)!!.isAdminActive(admin))
    }

    @Test
    fun wrongPinShowsIncorrectPasswordAndChangesNothing() {
        // A wrong PIN only shows a toast. The firewall stays on, no service start is queued after
        // the one uninstallWith consumed, and the single APN remains.
        app.getSharedPreferences("admin_uninstall_pref", 0).edit().putInt("uninstall_pin_integer", 7).commit()
        uninstallWith("1")
        assertEquals(app.getString(R.string.incorrect_password), ShadowToast.getTextOfLatestToast())
        assertTrue(device.firewall.isFirewallEnabled)
        assertEquals(null, shadowOf(app).nextStartedService)
        assertEquals(1, device.apnSettingsPolicy.apns.size)
    }

    @Test
    fun callSupportOpensTheDialerAndDismissClosesTheDialog() {
        // The dialer is started with a tel: URI, which Robolectric records instead of opening.
        val activity = launch()
        activity.findViewById<View>(R.id.primaryButton)!!.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("tel:0700000000", shadowOf(activity).nextStartedActivity.dataString)

        // DismissClickListener is checked on a fresh dialog, showing that it dismisses whichever
        // dialog it is handed.
        val dialog = AlertDialog.Builder(activity).show()
        DismissClickListener.INSTANCE.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
        assertFalse(dialog.isShowing)
    }
}
