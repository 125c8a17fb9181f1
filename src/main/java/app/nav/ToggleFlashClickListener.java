package app.nav;

import android.view.View;
import android.widget.ImageButton;

import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;

/**
 * Asks the activity to toggle the flash. The icon changes only when FlashStateCallback reports the
 * new state, not on the click itself.
 */
public final class ToggleFlashClickListener implements View.OnClickListener {
    public final BarcodeCaptureActivity activity;
    public final ImageButton button;

    public ToggleFlashClickListener(BarcodeCaptureActivity barcodeCaptureActivity, ImageButton button) {
        activity = barcodeCaptureActivity;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        NavHelper.toggleFlash(activity, button, view);
    }
}
