/*
 * Wraps a delegate bound to one activity; screens pass their chosen menu items to that delegate.
 */
package extras;

import android.app.Activity;
import android.view.MenuItem;

/**
 * Handles a screen's options menu for it: Up closes the screen.
 */
public final class OptionsMenuHelper {
    public final MenuDelegate menuDelegate;

    OptionsMenuHelper(Activity activity) {
        menuDelegate = new MenuDelegate(activity);
    }

    public static final class MenuDelegate {
        private final Activity activity;

        MenuDelegate(Activity activity) {
            this.activity = activity;
        }

        /**
         * Returns true only for the Up item, after finishing the activity; false leaves the item
         * to the caller's own handling.
         */
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == android.R.id.home) {
                activity.finish();
                return true;
            }
            return false;
        }
    }
}
