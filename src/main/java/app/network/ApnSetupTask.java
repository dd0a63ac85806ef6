/*
 * Runnable that builds APN settings from the activity's current profile and creates them through
 * the enterprise device manager's APN policy. It then makes the new entry preferred and stores its
 * ID in the service_prefs preferences under created_apn_uid. Each step is logged, and any
 * throwable is caught and logged, so the task never throws to the thread running it.
 */
package app.network;

import android.content.Context;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.net.apn.ApnSettings;
import com.samsung.android.knox.net.apn.ApnSettingsPolicy;
import com.dravavex.firewalltest.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ApnSetupTask implements Runnable {
    public final Context context;

    public ApnSetupTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        Logger.logMessage(this.context, "APN is not yet set, setting..");
        try {
            ApnSettings apnSettings = MainActivity.ApnProfile.buildSettings(MainActivity.apnProfile);
            EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(this.context);
            Intrinsics.checkNotNullExpressionValue(edm, "EnterpriseDeviceManager.getInstance(context)");
            ApnSettingsPolicy apnSettingsPolicy = edm.getApnSettingsPolicy();
            long apnId = apnSettingsPolicy.createApnSettings(apnSettings);
            // A result of -1 from createApnSettings means failure: the task stops here without
            // setting a preferred APN or saving an ID.
            if (apnId == -1) {
                Logger.logMessage(this.context, "APN set has failed with -1!");
                return;
            }
            Logger.logMessage(this.context, "APN set was successful, ID " + apnId);
            apnSettingsPolicy.setPreferredApn(apnId);
            Intrinsics.checkNotNullParameter(this.context, "context");
            // The ID is saved only after setPreferredApn has returned; apply writes the preference
            // asynchronously.
            this.context.getSharedPreferences("service_prefs", Context.MODE_PRIVATE).edit().putLong("created_apn_uid", apnId).apply();
        } catch (Throwable error) {
            // Only the message is logged, so a throwable with a null message logs as "setAPN()
            // null".
            Logger.logMessage(this.context, "setAPN() " + error.getMessage());
        }
    }
}
