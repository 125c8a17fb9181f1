/*
 * Robolectric tests of the navigation drawer in BarcodeCaptureActivity, with camera permission
 * granted. Each drawer item is fired through the menu. For screens, the tests check the toolbar
 * title, the checked item, the status bar colour and the logged analytics event; for items that
 * leave the screen, they check the started intent. Back is checked in order: an open drawer closes
 * first, another screen returns to the scanner, and Back on the scanner finishes the activity.
 */
package com.prilano.barcodeapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.prilano.scan2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import example.qrcode.PreferencesUiActivity;

/** The drawer with its checked item and status bar colour, and Back. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private BarcodeCaptureActivity activity;
    private NavigationView nav;
    private DrawerLayout drawer;

    @Before
    public void start() {
        // Granted before the activity is built, so the scanner screen can open the camera when it
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity = Robolectric.setupActivity(BarcodeCaptureActivity.class);
        nav = activity.findViewById(R.id.nav_view);
        drawer = activity.findViewById(R.id.drawer_layout);
    }

    private void tap(int itemId) {
        // Opening without animation makes the drawer open at once. The item is then fired as a
        // menu action, and every item must leave the drawer closed.
        drawer.openDrawer(Gravity.START, false);
        nav.getMenu().performIdentifierAction(itemId, 0);
        assertDrawerClosed();
    }

    private void assertDrawerClosed() {
        for (int frame = 0; frame < 50; frame++) { // lets the drawer's closing slide run
            // computeScroll advances the drawer's scroller, and idling the main looper 20 ms per
            // step runs its pending callbacks. 50 steps give about one second.
            drawer.computeScroll();
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void drawerItemsShowTheirScreensCheckedAndLogged() {
        // Parallel arrays: index i pairs an item with its title and analytics event. Scan is last,
        // so i == 4 expects a black status bar, while the other screens use the primary colour.
        int[] items = {R.id.nav_history, R.id.nav_favorites, R.id.nav_my_contact, R.id.nav_create, R.id.nav_scan};
        String[] titles = {"History", "Favorites", "My QR", "Create QR", "QR Scanner"};
        String[] events = {"history", "favorites", "my_qr", "create_qr", "scan"};
        for (int i = 0; i < items.length; i++) {
            tap(items[i]);
            assertEquals(titles[i], title());
            assertEquals(items[i], nav.getCheckedItem().getItemId());
            assertEquals(i == 4 ? Color.BLACK : activity.getColor(R.color.primary), activity.getWindow().getStatusBarColor());
            // Analytics logs pile up over the loop, so the i-th log belongs to the i-th tap. Its
            // message ends with '=' followed by the event name.
            assertTrue(ShadowLog.getLogsForTag("Analytics").get(i).msg.endsWith("=" + events[i]));
        }
        // Once back on scan, the content container holds no fragment and a camera is open.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.content));
        assertNotNull(activity.camera);

        // Settings starts PreferencesUiActivity instead of switching screen.
        tap(R.id.nav_settings);
        assertEquals(PreferencesUiActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        tap(R.id.nav_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share opens a chooser that wraps a plain-text send intent carrying the subject and text
        // strings.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.rate_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.rate_text), share.getStringExtra(Intent.EXTRA_TEXT));

        // Scan photo asks for any image through ACTION_GET_CONTENT.
        tap(R.id.nav_scan_photo);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
    }

    @Test
    public void backClosesDrawerThenReturnsToScannerThenLeaves() {
        tap(R.id.nav_history);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_button).getVisibility());
        // On a secondary screen the back button shows and the camera menu hides.
        assertEquals(View.GONE, activity.findViewById(R.id.camera_menu).getVisibility());
        drawer.openDrawer(Gravity.START, false);
        // With the drawer open, Back only closes it; the History screen stays.
        activity.onBackPressed();
        assertDrawerClosed();
        assertEquals("History", title());

        // The toolbar back button returns to the scanner, hides itself and leaves the activity
        // running.
        activity.findViewById(R.id.back_button).performClick();
        assertEquals("QR Scanner", title());
        assertEquals(View.GONE, activity.findViewById(R.id.back_button).getVisibility());
        assertFalse(activity.isFinishing());

        tap(R.id.nav_create);
        // Back from Create QR returns to the scanner; a second Back, on the scanner, finishes the
        // activity.
        activity.onBackPressed();
        assertEquals("QR Scanner", title());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
