/*
 * Static helpers that build and wire the navigation controller and run the actions behind its
 * buttons. createNavController looks up the toolbar, camera-menu and drawer views in the
 * activity's layout, attaches one listener object per button, and installs the toolbar as support
 * action bar with a drawer toggle. Each listener calls a public static method here, which forwards
 * to a private one acting on the activity; the flash and flip listeners share one flash button so
 * both can set its icon. Sharing the app as plain text and a themed Custom Tabs intent are also
 * offered.
 */
package app.nav;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.widget.ImageViewCompat;

import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;
import com.prilano.scan2.R;

import util.ThemeUtils;

public class NavHelper {

    private static void navigateBack(BarcodeCaptureActivity activity, View view) {
        activity.onBackPressed();
    }

    private static void runExtraAction(BarcodeCaptureActivity activity, View view) {
        activity.onExtraAction(view);
    }

    /**
     * True shows flash_on and false flash_off; a null Boolean fails on unboxing.
     */
    private static void applyFlashIcon(ImageButton button, Boolean on) {
        button.setImageResource(on ? R.drawable.flash_on : R.drawable.flash_off);
    }

    /**
     * The button is not changed here; the activity later reports the new state through
     * FlashStateCallback, which sets the icon.
     */
    private static void switchFlash(BarcodeCaptureActivity activity, ImageButton button, View view) {
        activity.toggleFlash(new FlashStateCallback(button));
    }

    /**
     * Resets the shared flash icon to off before the camera is switched.
     */
    private static void switchCamera(ImageButton button, BarcodeCaptureActivity activity, View view) {
        button.setImageResource(R.drawable.flash_off);
        activity.flipCamera();
    }

    /**
     * The menu is cleared first because inflateMenu adds to existing items, so repeated calls
     * would otherwise duplicate entries. Icons and text use the same selector: checked items
     * colorAccent, unchecked ones color_inverse.
     */
    public static void setupNavMenu(NavDrawerController navDrawerController, AppCompatActivity appCompatActivity) {
        navDrawerController.navigationView.getMenu().clear();
        navDrawerController.navigationView.inflateMenu(R.menu.main_drawer);
        int accentColor = ThemeUtils.getThemeColor(appCompatActivity, R.attr.colorAccent);
        navDrawerController.navigationView.setItemIconTintList(
                new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_checked}, // checked
                                new int[]{-android.R.attr.state_checked}, // unchecked
                        },
                        new int[]{
                                accentColor,
                                appCompatActivity.getResources().getColor(R.color.color_inverse)
                        }
                )
        );
        navDrawerController.navigationView.setItemTextColor(
                new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_checked}, // checked
                                new int[]{-android.R.attr.state_checked}, // unchecked
                        },
                        new int[]{
                                accentColor,
                                appCompatActivity.getResources().getColor(R.color.color_inverse)
                        }
                )
        );
    }

    /**
     * The activity's content view must contain drawer_layout, my_toolbar and nav_view, since the
     * found views are used without null checks. The controller comes back fully wired and
     * registered as the drawer's item listener.
     */
    public static NavDrawerController createNavController(BarcodeCaptureActivity activity, SharedPreferences preferences) {
        NavDrawerController control = new NavDrawerController(activity);
        control.drawerLayout = activity.findViewById(R.id.drawer_layout);
        control.toolbar = activity.findViewById(R.id.my_toolbar);

        // Title, context menu, camera menu, extra action and back button are searched within the
        // toolbar only.
        control.titleView = control.toolbar.findViewById(R.id.toolbar_title);

        control.contextMenuButton = control.toolbar.findViewById(R.id.context_menu);
        control.cameraMenu = control.toolbar.findViewById(R.id.camera_menu);
        control.extraActionButton = control.toolbar.findViewById(R.id.extra_action_button);
        control.backButton = control.toolbar.findViewById(R.id.back_button);
        // The gallery button calls scanFromGallery directly rather than through a NavHelper
        // wrapper.
        control.cameraMenu.findViewById(R.id.scan_library).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                activity.scanFromGallery();
            }
        });
        control.contextMenuButton.setOnClickListener(new ContextMenuClickListener(activity));
        control.bulkScanButton = control.cameraMenu.findViewById(R.id.bulk_scan);
        // The bulk-scan button appears only when the stored bulk-mode preference is true (false
        // when absent); its selected state starts from the activity's bulkScanEnabled flag.
        control.bulkScanButton.setVisibility(preferences.getBoolean("g_preferences_bulk_mode", false) ? View.VISIBLE : View.GONE);


        control.bulkScanButton.setSelected(activity.bulkScanEnabled);
        control.bulkScanButton.setOnClickListener(new BulkScanClickListener(activity, control));
        // Rows match in order: selected or pressed use colorAccent, and any other unselected state
        // is white.
        ImageViewCompat.setImageTintList(control.bulkScanButton,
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

        control.backButton.setOnClickListener(new BackClickListener(activity));

        control.extraActionButton.setOnClickListener(new ExtraActionClickListener(activity));

        // The same flash button goes to both the flash and flip listeners; it starts out showing
        // flash_off.
        ImageButton flashButton = control.cameraMenu.findViewById(R.id.toggle_flash);
        flashButton.setImageResource(R.drawable.flash_off);
        flashButton.setOnClickListener(new ToggleFlashClickListener(activity, flashButton));
        control.cameraMenu.findViewById(R.id.flip_camera).setOnClickListener(new FlipCameraClickListener(flashButton, activity));

        // The toolbar must become the support action bar before getSupportActionBar is used; the
        // following calls assume it is then non-null.
        activity.setSupportActionBar(control.toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        // app_name serves as both the open and the close accessibility description.
        control.drawerToggle = new ActionBarDrawerToggle(
                activity, control.drawerLayout, control.toolbar,
                R.string.app_name, R.string.app_name);

        // Set the drawer toggle as the DrawerListener
        control.drawerLayout.addDrawerListener(control.drawerToggle);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        // syncState aligns the toggle's indicator with whether the drawer is open right now.
        control.drawerToggle.syncState();


        // navigationView is found last, so updateForScreen and onNavigationItemSelected work only
        // after this method returns.
        control.navigationView = control.drawerLayout.findViewById(R.id.nav_view);
        control.navigationView.setNavigationItemSelectedListener(control);
        return control;
    }

    /**
     * Sends the rate_subject and rate_text strings as a plain-text ACTION_SEND through the system
     * chooser, which gets no title because null is passed.
     */
    public static void shareApp(Activity activity) {

        String shareBody = activity.getResources().getString(R.string.rate_text);

        String subject = activity.getResources().getString(R.string.rate_subject);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        // FLAG_ACTIVITY_NEW_DOCUMENT lets the chosen target open as its own entry in recents.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        activity.startActivity(Intent.createChooser(shareIntent, null));

    }

    /**
     * The Custom Tabs toolbar uses colorPrimary, the secondary toolbar color_inverse, and the
     * close button shows back_arrow as a bitmap.
     */
    public static CustomTabsIntent buildCustomTabsIntent(Activity activity) {
        return new CustomTabsIntent.Builder()
                .setToolbarColor(ThemeUtils.getThemeColor(activity, R.attr.colorPrimary))
                .setSecondaryToolbarColor(activity.getResources().getColor(R.color.color_inverse))
                .setCloseButtonIcon(ThemeUtils.getBitmapFromDrawable(activity, R.drawable.back_arrow))
                .build();
    }

    private static void openContextMenu(BarcodeCaptureActivity activity, View view) {
        activity.showContextMenu(view);
    }

    /**
     * Flips the activity's flag and mirrors it in the button's selected state, which drives its
     * tint; the toast shows only when bulk mode turns on, not when it turns off.
     */
    private static void toggleBulkMode(BarcodeCaptureActivity activity, NavDrawerController navDrawerController, View view) {
        activity.bulkScanEnabled = !activity.bulkScanEnabled;
        navDrawerController.bulkScanButton.setSelected(activity.bulkScanEnabled);
        if (activity.bulkScanEnabled) {
            Toast.makeText(activity, R.string.preferences_bulk_scan, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The public methods from here on are the entry points the listener classes call; each
     * forwards its arguments unchanged to a private helper.
     */
    public static void goBack(BarcodeCaptureActivity barcodeCaptureActivity, View view) {
        NavHelper.navigateBack(barcodeCaptureActivity, view);
    }

    public static void updateFlashIcon(ImageButton imageButton, Boolean on) {
        NavHelper.applyFlashIcon(imageButton, on);
    }

    public static void showContextMenu(BarcodeCaptureActivity barcodeCaptureActivity, View view) {
        NavHelper.openContextMenu(barcodeCaptureActivity, view);
    }

    public static void toggleFlash(BarcodeCaptureActivity barcodeCaptureActivity, ImageButton imageButton, View view) {
        NavHelper.switchFlash(barcodeCaptureActivity, imageButton, view);
    }

    public static void performExtraAction(BarcodeCaptureActivity barcodeCaptureActivity, View view) {
        NavHelper.runExtraAction(barcodeCaptureActivity, view);
    }

    public static void flipCamera(ImageButton imageButton, BarcodeCaptureActivity barcodeCaptureActivity, View view) {
        NavHelper.switchCamera(imageButton, barcodeCaptureActivity, view);
    }

    public static void toggleBulkScan(BarcodeCaptureActivity barcodeCaptureActivity, NavDrawerController navDrawerController, View view) {
        NavHelper.toggleBulkMode(barcodeCaptureActivity, navDrawerController, view);
    }
}
