/*
 * Routes a tap on the toolbar extra-action button, with the tapped view, through
 * NavHelper.performExtraAction to the activity's onExtraAction.
 */
package app.nav;

import android.view.View;

import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;

public final class ExtraActionClickListener implements View.OnClickListener {
    public final BarcodeCaptureActivity activity;

    public ExtraActionClickListener(BarcodeCaptureActivity barcodeCaptureActivity) {
        activity = barcodeCaptureActivity;
    }

    @Override
    public final void onClick(View view) {
        NavHelper.performExtraAction(activity, view);
    }
}
