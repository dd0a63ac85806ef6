/*
 * Binding object that wraps a layout's root ConstraintLayout and exposes it through its root
 * field.
 */
package app.ui.layout;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class RootLayoutBinding {
    public final ConstraintLayout root;

    public RootLayoutBinding(ConstraintLayout constraintLayout, Button button, Button button2, View view, ImageView imageView, TextView textView, TextView textView2) {
        this.root = constraintLayout;
    }
}
