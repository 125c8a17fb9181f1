/*
 * Handles taps on the bulk-scan button by passing the activity and the drawer controller to
 * NavHelper.toggleBulkScan, which flips the activity's bulkScanEnabled flag and mirrors it into
 * this button's selected state.
 */
package app.nav;

import android.view.View;

import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;

public final class BulkScanClickListener implements View.OnClickListener {
    public final BarcodeCaptureActivity activity;
    public final NavDrawerController navController;

    public BulkScanClickListener(BarcodeCaptureActivity barcodeCaptureActivity, NavDrawerController navDrawerController) {
        activity = barcodeCaptureActivity;
        navController = navDrawerController;
    }

    @Override
    public final void onClick(View view) {
        NavHelper.toggleBulkScan(activity, navController, view);
    }
}
