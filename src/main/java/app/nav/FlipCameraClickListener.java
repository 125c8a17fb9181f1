/*
 * Handles taps on the flip-camera button: NavHelper.flipCamera first shows the given flash
 * button's icon as off, then asks the activity to switch cameras.
 */
package app.nav;

import android.view.View;
import android.widget.ImageButton;

import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;

public final class FlipCameraClickListener implements View.OnClickListener {
    public final ImageButton button;
    public final BarcodeCaptureActivity activity;

    public FlipCameraClickListener(ImageButton button, BarcodeCaptureActivity barcodeCaptureActivity) {
        this.button = button;
        activity = barcodeCaptureActivity;
    }

    @Override
    public final void onClick(View view) {
        NavHelper.flipCamera(button, activity, view);
    }
}
