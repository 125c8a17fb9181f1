/*
 * Receives the flash state from the activity's toggleFlash and sets the flash button's icon to on
 * or off.
 */
package app.nav;

import android.widget.ImageButton;

import callback.ResultCallback;

public final class FlashStateCallback implements ResultCallback {
    public final ImageButton button;

    public FlashStateCallback(ImageButton button) {
        this.button = button;
    }


    @Override
    public final void onResult(Object obj) {
        // The result must be a Boolean; a null fails when it is unboxed to choose the icon.
        NavHelper.updateFlashIcon(button, (Boolean) obj);
    }
}
