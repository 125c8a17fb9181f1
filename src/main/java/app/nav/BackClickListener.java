/*
 * Forwards a tap on the toolbar back button through NavHelper.goBack to the activity's
 * onBackPressed, using the activity given at construction on every click.
 */
package app.nav;

import android.view.View;

import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;

public final class BackClickListener implements View.OnClickListener {
    public final BarcodeCaptureActivity activity;

    public BackClickListener(BarcodeCaptureActivity barcodeCaptureActivity) {
        activity = barcodeCaptureActivity;
    }

    @Override
    public final void onClick(View view) {
        NavHelper.goBack(activity, view);
    }
}
