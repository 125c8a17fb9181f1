/*
 * Screen tag passed to the nav controller when settings open.
 */
package common;

public final class SettingsKeys {
    public static final String SETTINGS_TAG = "SettingsFragment";
}
