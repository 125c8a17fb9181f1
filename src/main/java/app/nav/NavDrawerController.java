/*
 * Owns the toolbar, its camera-menu buttons and the navigation drawer of the barcode capture
 * screen, and answers drawer menu picks. Its view fields are filled in and wired by
 * NavHelper.createNavController rather than by the constructor, so every method that touches a
 * view needs that call to have run first. The activity changes title, colors and button visibility
 * per screen through it, while updateForScreen keeps the status bar color and the checked drawer
 * item in step with the screen shown.
 */
package app.nav;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;
import com.prilano.barcodeapp.ui.camera.CameraConstants;
import com.prilano.scan2.R;
import com.google.android.material.navigation.NavigationView;

import history.FragmentTags;
import intentencode.QrTypeTags;
import util.ThemeUtils;
import qr.create.CreateOptionFragment;
import common.Analytics;
import common.SettingsKeys;

public class NavDrawerController implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * View fields are public so NavHelper.createNavController can assign them; they stay null
     * until it does.
     */
    public DrawerLayout drawerLayout;
    public Toolbar toolbar;
    public TextView titleView;
    public ImageButton contextMenuButton;
    public ImageButton bulkScanButton;

    public ImageButton extraActionButton;

    public ImageButton backButton;
    public NavigationView navigationView;
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Holds the gallery, bulk-scan, flash and flip-camera buttons, so setCameraMenuHidden hides
     * them as one group.
     */
    ViewGroup cameraMenu;
    BarcodeCaptureActivity activity;

    public NavDrawerController(BarcodeCaptureActivity activity) {
        this.activity = activity;
    }

    /**
     * Closes the start-side drawer only if it is open and reports whether it did, so a caller can
     * tell whether anything was dismissed; other drawer sides are not checked.
     */
    public boolean closeDrawers() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Paints the action bar with the theme's colorPrimary, or transparent when shouldBeTransparent
     * is true, then sets the custom title view; with no support action bar neither the background
     * nor the title changes.
     */
    public void setTitle(String title, boolean shouldBeTransparent) {
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setBackgroundDrawable(
                    !shouldBeTransparent ? new ColorDrawable(ThemeUtils.getThemeColor(activity, R.attr.colorPrimary))
                            : new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
            this.titleView.setText(title);

        }
    }

    /**
     * Uses the window of the activity passed in, which shadows the field. FLAG_TRANSLUCENT_STATUS
     * is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added because the window paints a status
     * bar color only under those flags; camera and scan screens get black, any other screen
     * colorPrimary.
     */
    public void updateForScreen(String screenName, Activity activity) {


        // Any failure while changing the window is caught and ignored, so the checked drawer item
        // below is still updated.
        try {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (CameraConstants.CAMERA_TAG.equals(screenName) ||
                    scanner.FragmentTags.SCAN_TAG.equals(screenName)
            ) {
                window.setStatusBarColor(ContextCompat.getColor(activity, android.R.color.black));
            } else {
                window.setStatusBarColor(ThemeUtils.getThemeColor(activity, R.attr.colorPrimary));
            }
        } catch (Throwable t) {

        }


        // Camera, scan, main result and detail screens all check Scan, while create, encode and
        // edit screens check Create; a name that matches no tag leaves the previous check in
        // place.
        if (CameraConstants.CAMERA_TAG.equals(screenName) || scanner.FragmentTags.SCAN_TAG.equals(screenName) ||
                "MainResultFragment".equals(screenName) || FragmentTags.DETAIL_TAG.equals(screenName)) {
            navigationView.setCheckedItem(R.id.nav_scan);
        } else if (FragmentTags.HISTORY_TAG.equals(screenName)) {
            navigationView.setCheckedItem(R.id.nav_history);
        } else if (FragmentTags.FAVORITES_TAG.equals(screenName)) {
            navigationView.setCheckedItem(R.id.nav_favorites);
        } else if (SettingsKeys.SETTINGS_TAG.equals(screenName)) {
            navigationView.setCheckedItem(R.id.nav_settings);
        } else if (CreateOptionFragment.TAG.equals(screenName) || QrTypeTags.ENCODE_TAG.equals(screenName) || QrTypeTags.EDIT_TAG.equals(screenName)) {
            navigationView.setCheckedItem(R.id.nav_create);
        } else if (QrTypeTags.MY_CONTACT_TAG.equals(screenName)) {
            navigationView.setCheckedItem(R.id.nav_my_contact);
        }
    }

    /**
     * show picks VISIBLE or GONE, and enable sets the selected state, which chooses the accent
     * tint over white.
     */
    public void setBulkScanState(boolean show, boolean enable) {
        bulkScanButton.setVisibility(show ? View.VISIBLE : View.GONE);
        bulkScanButton.setSelected(enable);
    }

    /**
     * True only for VISIBLE; GONE and INVISIBLE both count as hidden.
     */
    public boolean isBulkScanShown() {
        return bulkScanButton.getVisibility() == View.VISIBLE;
    }

    /**
     * drawerToggle must already exist; the call is skipped when the activity has no support action
     * bar.
     */
    public void setDrawerIndicator(boolean enabled) {
        if (activity.getSupportActionBar() != null) {
            drawerToggle.setDrawerIndicatorEnabled(enabled);
        }
    }

    /**
     * Changes the extra-action button's icon, not the flash button in the camera menu.
     */
    public void setFlashIcon(int iconId) {
        extraActionButton.setImageResource(iconId);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setCameraMenuHidden(boolean hidden) {
        cameraMenu.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void setBackButtonVisible(boolean visible) {
        backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setContextMenuVisible(boolean visible) {
        contextMenuButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setExtraActionVisible(boolean visible) {
        extraActionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies the same selector tint createNavController sets. Rows are matched in order, selected
     * then pressed then unselected; for example a pressed but unselected button misses row one,
     * matches row two and shows colorAccent, while an idle unselected one falls to white.
     */
    public void tintBulkScanButton(Activity activity) {
        ImageViewCompat.setImageTintList(bulkScanButton,
                new ColorStateList(
                        new int[][]
                                {
                                        new int[]{android.R.attr.state_selected}, // selected
                                        new int[]{android.R.attr.state_pressed}, // pressed
                                        new int[]{-android.R.attr.state_selected}, // not selected
                                },
                        new int[]
                                {
                                        ThemeUtils.getThemeColor(activity, R.attr.colorAccent),
                                        ThemeUtils.getThemeColor(activity, R.attr.colorAccent),
                                        activity.getResources().getColor(android.R.color.white)
                                }
                )
        );
        // Forces a redraw so the new tint shows without waiting for a state change.
        bulkScanButton.invalidate();
    }

    /**
     * Each known item logs a navigation event whose type names the destination, then calls the
     * activity; History and Favorites differ only in showHistory's last argument, and Share goes
     * to NavHelper.shareApp instead.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_scan) {
            Analytics.getInstance().logEvent("navigation", "type", "scan");
            activity.showScanner();
        } else if (id == R.id.nav_scan_photo) {
            Analytics.getInstance().logEvent("navigation", "type", "scan_gallery");
            activity.scanFromGallery();
        } else if (id == R.id.nav_history) {
            Analytics.getInstance().logEvent("navigation", "type", "history");
            activity.showHistory(-1, -1, -1, false);
        } else if (id == R.id.nav_favorites) {
            Analytics.getInstance().logEvent("navigation", "type", "favorites");
            activity.showHistory(-1, -1, -1, true);
        } else if (id == R.id.nav_my_contact) {
            Analytics.getInstance().logEvent("navigation", "type", "my_qr");
            activity.showCreateQr(true);
        } else if (id == R.id.nav_create) {
            Analytics.getInstance().logEvent("navigation", "type", "create_qr");
            activity.showCreateQr(false);
        } else if (id == R.id.nav_settings) {
            Analytics.getInstance().logEvent("navigation", "type", "settings");
            activity.showSettings(false);
        } else if (id == R.id.nav_share) {
            Analytics.getInstance().logEvent("navigation", "type", "share");
            NavHelper.shareApp(activity);
        }
        // Runs for every id, unknown ones included; returning true lets NavigationView show the
        // item as selected.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }
}
