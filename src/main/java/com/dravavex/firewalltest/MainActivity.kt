/*
 * Builds the main screen. On creation it registers a notification channel, starts the foreground
 * service and launches a background coroutine that creates the APN when no id is stored, then
 * checks the certificate. The check is given this activity as well as the application context, and
 * showCertificateState swaps the progress bar for a status icon and text. The two buttons open
 * dialogs whose positive buttons go to DialClickListener and UninstallPinListener. The companion
 * object holds the APN profile and the firewall toggle.
 */
package com.dravavex.firewalltest

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.network.ApnSetupTask
import app.network.CertificateCheckTask
import app.network.DialClickListener
import app.network.DismissClickListener
import app.network.FirewallController
import app.network.Logger
import app.network.UninstallPinListener
import app.ui.layout.MainLayoutBinding
import com.samsung.android.knox.net.apn.ApnSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The main screen: starts the firewall service, sets up the APN, checks the certificate and offers
 * the call-support and uninstall dialogs.
 */
class MainActivity : AppCompatActivity() {
    private lateinit var binding: MainLayoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The views are passed by position, so reordering these lookups would assign views to the
        // wrong slots in the binding.
        binding = MainLayoutBinding(
            findViewById(R.id.root), findViewById(R.id.primaryButton), findViewById(R.id.secondaryButton),
            findViewById(R.id.button3), findViewById(R.id.firstImage), findViewById(R.id.imageView2),
            findViewById(R.id.thirdImage), findViewById(R.id.fourthImage), findViewById(R.id.constraintLayout2),
            findViewById(R.id.linearLayout), findViewById(R.id.secondLinearLayout), findViewById(R.id.progressBar),
            findViewById(R.id.constraintLayout3), findViewById(R.id.switchCompat), findViewById(R.id.textView),
            findViewById(R.id.secondTextView)
        )

        // Creating a channel that already exists does not add a second one; Android only updates
        // its name, so doing this on every launch does no harm.
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder("dravavex.firewall", NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(getString(R.string.channel_name)).build()
        )
        // The action string picks the start branch in the service, while stop_service is the
        // counterpart that ServiceTest sends.
        ContextCompat.startForegroundService(
            this, Intent(this, MyForegroundService::class.java).setAction("start_service")
        )

        // The flag is read on the main thread before the coroutine starts, and a second launch
        // with created_apn_uid stored adds no further APN.
        val apnMissing = !getSharedPreferences("service_prefs", MODE_PRIVATE).contains("created_apn_uid")
        // Both tasks run on the IO dispatcher one after the other, so the APN setup finishes
        // before the certificate check begins.
        CoroutineScope(Dispatchers.IO).launch {
            if (apnMissing) ApnSetupTask(applicationContext).run()
            CertificateCheckTask(this@MainActivity, applicationContext).checkCertificate()
        }

        binding.primaryButton.setOnClickListener {
            AlertDialog.Builder(this).setMessage(R.string.call_support_message)
                .setPositiveButton(R.string.call, DialClickListener(this))
                .setNegativeButton(R.string.close, DismissClickListener.INSTANCE).show()
        }
        binding.secondaryButton.setOnClickListener {
            // The numeric input type brings up a number keypad, and UninstallPinListener is handed
            // this same field.
            val pinInput = EditText(this).apply { inputType = InputType.TYPE_CLASS_NUMBER }
            AlertDialog.Builder(this).setMessage(R.string.uninstall_message).setView(pinInput)
                .setPositiveButton(R.string.uninstall, UninstallPinListener(this, pinInput))
                .setNegativeButton(R.string.close, DismissClickListener.INSTANCE).show()
        }
    }

    /** Shows the certificate check's result: 3 installed, 2 not installed. */
    fun showCertificateState(state: Int) {
        // Any state other than 3, not only 2, shows the red icon and the missing text.
        binding.progressBar.visibility = View.GONE
        binding.firstImage.setImageResource(if (state == 3) R.drawable.ic_status_green else R.drawable.ic_status_red)
        binding.secondTextView.setText(if (state == 3) R.string.certificate_installed else R.string.certificate_missing)
        // The result row appears only once the progress bar is gone, and the tests wait on that
        // visibility to know the check has finished.
        binding.secondLinearLayout.visibility = View.VISIBLE
    }

    class ApnProfile(val name: String, val apn: String) {
        companion object {
            /**
             * Only the name and the APN string are set, so every other ApnSettings field keeps its
             * default.
             */
            @JvmStatic
            fun buildSettings(profile: ApnProfile): ApnSettings = ApnSettings().apply {
                setName(profile.name)
                setApn(profile.apn)
            }
        }
    }

    companion object {
        @JvmField
        val apnProfile = ApnProfile("Firewall Test", "internet")

        /** Turns the Knox firewall off (or on again) and answers whether it is so. */
        @JvmStatic
        fun deactivateAdmin(deactivate: Boolean, context: Context): Boolean = try {
            // The result compares the reported state with the request. With deactivate true and
            // the firewall now off, false != true gives true. With deactivate false and the
            // firewall on, true != false also gives true. A toggle that did not take gives false.
            val firewall = FirewallController(context).getFirewall()
            firewall.enableFirewall(!deactivate)
            firewall.isFirewallEnabled != deactivate
        } catch (t: Throwable) {
            Logger.logMessage(context, "deactivateAdmin() ${t.localizedMessage}${Logger.stackTraceOf(t)}")
            false
        }
    }
}
