/*
 * Builds an OptionsMenuHelper bound to the given activity for that screen's menu.
 */
package extras;

import android.app.Activity;

public final class ExtrasLoader {

    /** Every caller passes false; this build has no further extras, so the flag changes nothing. */
    public static OptionsMenuHelper load(Activity activity, boolean withExtras) {
        return new OptionsMenuHelper(activity);
    }
}
