/*
 * Passes a tap on the toolbar context-menu button, together with the tapped view, through
 * NavHelper.showContextMenu to the activity's showContextMenu.
 */
package app.nav;

import android.view.View;

import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;

public final class ContextMenuClickListener implements View.OnClickListener {
    public final BarcodeCaptureActivity activity;

    public ContextMenuClickListener(BarcodeCaptureActivity barcodeCaptureActivity) {
        activity = barcodeCaptureActivity;
    }

    @Override
    public final void onClick(View view) {
        NavHelper.showContextMenu(activity, view);
    }
}
