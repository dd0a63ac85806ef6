/*
 * Dialog button handler that uses the held activity to open the dialer prefilled with a fixed
 * phone number.
 */
package app.network;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dravavex.firewalltest.MainActivity;

import java.util.Objects;

public final class DialClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public DialClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity mainActivity = this.activity;
        Objects.requireNonNull(mainActivity);
        // ACTION_DIAL only shows the number in the dialer; the user still places the call, so no
        // call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:0700000000"));
        mainActivity.startActivity(intent);
    }
}
