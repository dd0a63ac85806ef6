/*
 * Drives a full start of the app under Robolectric with native graphics and prints what would be
 * seen instead of asserting it. It points the app at a local DateCodeServer through the
 * test_server_url preference, builds the activity and starts the service from the intent the
 * activity sent. It then tells each registered network callback about the Wi-Fi network, now with
 * internet capability. After the certificate check settles, it prints the firewall state and
 * rules, the notification icons, the certificate text, the stored APN id and log.txt, and saves a
 * screenshot.
 */
package com.dravavex.firewalltest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.net.firewall.FirewallRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubs.DateCodeServer;

/**
 * Starts the app as Android would, with Robolectric as the host: run with mvn -B test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // try-with-resources closes the server when the run ends, even if it fails.
        try (DateCodeServer server = new DateCodeServer()) {
            // commit writes synchronously, so the URL is stored before the activity or the service
            // starts.
            app.getSharedPreferences("service_prefs", 0).edit().putString("test_server_url", server.url()).commit();

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Robolectric only records the activity's service start, so the service is built from
            // that recorded intent and its start command is run by hand.
            Intent started = shadowOf(app).getNextStartedService();
            Robolectric.buildService(MyForegroundService.class, started).create().startCommand(0, 1);

            // A fresh capabilities object gets both the Wi-Fi transport and the internet
            // capability.
            NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
            // Only networks that Robolectric already reports as Wi-Fi get the new capabilities,
            // and each registered callback is told of the change.
            for (android.net.Network network : connectivity.getAllNetworks()) {
                if (connectivity.getNetworkCapabilities(network).hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    shadowOf(connectivity).setNetworkCapabilities(network, wifi);
                    for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
                        callback.onCapabilitiesChanged(network, wifi);
                    }
                }
            }
            // Idling the main looper runs posted work. The loop keeps idling every 20 ms until the
            // progress bar is hidden or 10 seconds pass, because the certificate check runs on an
            // IO thread.
            shadowOf(Looper.getMainLooper()).idle();
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                    && activity.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }

            System.out.println("Launch: Knox firewall " + (EnterpriseDeviceManager.getInstance(app).getFirewall().isFirewallEnabled() ? "enabled" : "disabled") + ", rules:");
            for (FirewallRule rule : EnterpriseDeviceManager.getInstance(app).getFirewall().getRules(3, FirewallRule.Status.ENABLED)) {
                System.out.println("  " + rule);
            }
            // The notification's RemoteViews are applied into a throwaway frame so the icon views
            // can be inspected.
            View notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1)
                    .contentView.apply(app, new FrameLayout(app));
            System.out.println("Launch: notification cellular " + iconOf(app, notification, R.id.ivNotiCellular)
                    + ", Wi-Fi " + iconOf(app, notification, R.id.ivNotiWifi));
            System.out.println("Launch: certificate state on screen: " + ((TextView) activity.findViewById(R.id.secondTextView)).getText());
            // -1 is printed when no APN id was stored.
            System.out.println("Launch: APN id stored: " + app.getSharedPreferences("service_prefs", 0).getLong("created_apn_uid", -1));
            // readAllBytes throws if log.txt was never written.
            System.out.println("Launch: log.txt:\n" + new String(Files.readAllBytes(new File(app.getExternalCacheDir(), "log.txt").toPath())));

            View root = activity.getWindow().getDecorView().getRootView();
            // The decor view is drawn into a bitmap of its own size, and native graphics mode
            // gives it real pixels.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            File png = new File("target/launch-main.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Launch: wrote " + png);
        }
    }

    /**
     * Names the status icon in a notification view by comparing its bitmap pixel by pixel with the
     * green, red and gray drawables in turn. It returns the first matching resource name, or
     * unknown. The image must hold a BitmapDrawable, or the cast throws ClassCastException.
     */
    private static String iconOf(Application app, View notification, int viewId) {
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((ImageView) notification.findViewById(viewId)).getDrawable()).getBitmap();
        for (int id : new int[] {R.drawable.ic_status_green, R.drawable.ic_status_red, R.drawable.ic_status_gray}) {
            if (shown.sameAs(((android.graphics.drawable.BitmapDrawable) app.getDrawable(id)).getBitmap())) {
                return app.getResources().getResourceEntryName(id);
            }
        }
        return "unknown";
    }
}
