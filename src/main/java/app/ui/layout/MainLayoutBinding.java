/*
 * Holds the views of one screen layout so that callers reach them through named fields instead of
 * looking them up. It is built once from every view, passed in a fixed order, and its fields never
 * change afterwards.
 */
package app.ui.layout;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class MainLayoutBinding {
    public final ConstraintLayout root;
    public final Button primaryButton;
    public final Button secondaryButton;
    public final ImageView firstImage;
    public final ImageView thirdImage;
    public final ImageView fourthImage;
    public final LinearLayout secondLinearLayout;
    public final ProgressBar progressBar;
    public final TextView secondTextView;

    /**
     * Fields match arguments by position, not by type: thirdImage takes the seventh argument
     * (imageView3), secondLinearLayout the eleventh (linearLayout2), and secondTextView the
     * sixteenth (textView2).
     */
    public MainLayoutBinding(ConstraintLayout constraintLayout, Button button, Button button2, Button button3, ImageView imageView, ImageView imageView2, ImageView imageView3, ImageView imageView4, ConstraintLayout constraintLayout2, LinearLayout linearLayout, LinearLayout linearLayout2, ProgressBar progressBar, ConstraintLayout constraintLayout3, SwitchCompat switchCompat, TextView textView, TextView textView2) {
        this.root = constraintLayout;
        this.primaryButton = button;
        this.secondaryButton = button2;
        this.firstImage = imageView;
        this.thirdImage = imageView3;
        this.fourthImage = imageView4;
        this.secondLinearLayout = linearLayout2;
        this.progressBar = progressBar;
        this.secondTextView = textView2;
    }
}
