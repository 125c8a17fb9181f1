/*
 * Turns on the Up arrow in the action bar of the given activity.
 */
package example.qrcode;

import androidx.appcompat.app.AppCompatActivity;

final class ActivityHelper {

    /** Shows Up in the action bar; the screen's options menu handles it. */
    static void setup(AppCompatActivity activity) {
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
