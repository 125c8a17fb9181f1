/*
 * Robolectric tests of MainActivity, the result screen, which asks an external scanner app for a
 * scan when it starts and shows what comes back. Before each test, a scanner activity with SCAN
 * and ENCODE filters is registered, so IntentIntegrator finds an app to call; answerScan then
 * answers the pending request as that app would. The tests check the shown fields and action
 * buttons, a page title fetched from a local HTTP server, clipboard copying and its setting,
 * history storage and reopening by ITEM_NUMBER, Back, encoding, the settings screen and ad
 * logging.
 */
package example.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.prilano.scan2.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import ads.AdsSettings;
import history.HistoryManager;

/** The result screen, its own scans through the scanner app, settings and ads. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {
    private Application app;

    @Before
    public void installScannerApp() {
        app = RuntimeEnvironment.getApplication();
        // The ZXing scanner app's package and capture activity. Adding the activity and its filter
        // to the shadow package manager makes the scan and encode intents resolve.
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(scanner);
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        filter.addAction("com.google.zxing.client.android.ENCODE");
        // Implicit intents resolve only to activities whose filter includes CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(scanner, filter);
    }

    /** Answers the scan that the screen asked the scanner app for. */
    private static void answerScan(Activity activity, String contents, String extraName, String extraValue) {
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        // The screen must have started the scan for a result with IntentIntegrator's request code.
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        Intent result = new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        // Null contents means a cancelled scan, sent as RESULT_CANCELED. The extra name and value
        // let a test add one more field, such as the error correction level.
        shadowOf(activity).receiveResult(scan.intent, contents == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                result.putExtra(extraName, extraValue));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Null when nothing has been copied; otherwise the first clip item's text.
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    private int historySize(Activity activity) {
        // A fresh HistoryManager reads what was saved, so the count does not depend on screen
        // state.
        HistoryManager history = new HistoryManager(activity);
        history.initialize();
        return history.buildHistoryItems().size();
    }

    @Test
    public void scannedLinkIsShownWithItsActionsPageTitleAndCopyAndStoredOnce() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the URL. Every
        // request gets the same page with a known title.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] page = "<html><head><title>Local page</title></head></html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        answerScan(activity, url, "SCAN_RESULT_ERROR_CORRECTION_LEVEL", "M");

        // Format and type each show their single value followed by ', '.
        assertEquals("QR_CODE, ", text(activity, R.id.format_text_view));
        assertEquals("URI, ", text(activity, R.id.type_text_view));
        assertEquals("Link", text(activity, R.id.history_type_text_view));
        assertEquals(R.drawable.type_link, shadowOf(((ImageView) activity.findViewById(R.id.history_type_icon)).getDrawable()).getCreatedFromResId());
        assertFalse(text(activity, R.id.time_text_view).isEmpty());
        // The error correction level sent with the scan appears as the meta text.
        assertEquals("M", text(activity, R.id.meta_text_view));
        Spanned contents = (Spanned) ((TextView) activity.findViewById(R.id.contents_text_view)).getText();
        // The link text carries exactly one underline span.
        assertEquals(1, contents.getSpans(0, contents.length(), UnderlineSpan.class).length);
        // Copying is on by default, so the URL is copied and toasted, and the scan is stored once.
        assertEquals(url, clipboard());
        assertEquals("Copied to clipboard!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, historySize(activity));

        ViewGroup row1 = activity.findViewById(R.id.row1);
        // Row 1's third button is invisible and row 2 is gone, which leaves a link two actions:
        // open and share.
        assertEquals(View.INVISIBLE, row1.getChildAt(2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.row2).getVisibility());
        assertEquals(R.drawable.button_share, shadowOf(((ImageView) row1.getChildAt(1)).getDrawable()).getCreatedFromResId());
        row1.getChildAt(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(url, open.getDataString());
        // Open uses ACTION_VIEW carrying a Custom Tabs session extra.
        assertTrue(open.hasExtra("android.support.customtabs.extra.SESSION"));

        // The title arrives from a background thread via a post to the main looper, so the test
        // polls. Each round sleeps 10 ms and idles the looper, for at most 500 rounds, about five
        // seconds.
        for (int wait = 0; wait < 500 && text(activity, R.id.contents_supplement_text_view).isEmpty(); wait++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Local page", text(activity, R.id.contents_supplement_text_view));
        // The server is stopped only after the title has arrived.
        server.stop(0);
        // ITEM_NUMBER 0 reopens the stored item, and Back from that item finishes the activity
        // instead of scanning again.
        activity.onNewIntent(new Intent(app, MainActivity.class).putExtra("ITEM_NUMBER", 0));
        activity.onBackPressed(); // from history: closes
        assertTrue(activity.isFinishing());

        // A fresh start with ITEM_NUMBER shows the stored URL and adds no second history entry.
        MainActivity again = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("ITEM_NUMBER", 0)).setup().get();
        assertEquals(url, text(again, R.id.contents_text_view));
        assertEquals(1, historySize(again));
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void textGetsSearchWifiAndCopyOffAreNotCopiedCancelCloses() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        answerScan(activity, "plain words", "unused", null);
        ViewGroup row1 = activity.findViewById(R.id.row1);
        // For plain text the first action is a web search, and the text is copied.
        row1.getChildAt(0).performClick();
        assertEquals(Intent.ACTION_WEB_SEARCH, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("plain words", clipboard());

        activity.onBackPressed(); // not from history: a new scan
        answerScan(activity, "WIFI:S:home;T:WPA;P:secret;;", "unused", null);
        // A Wi-Fi result is not copied, so the clipboard still holds the earlier text.
        assertEquals("Wi-Fi", text(activity, R.id.history_type_text_view));
        assertEquals("plain words", clipboard());

        // With copying switched off, the next text is shown but kept out of the clipboard.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("zxing_preferences_copy_to_clipboard", false).commit();
        activity.onBackPressed();
        answerScan(activity, "not copied", "unused", null);
        assertEquals("not copied", text(activity, R.id.contents_text_view));
        assertEquals("plain words", clipboard());

        activity.onBackPressed();
        // A cancelled scan finishes the activity.
        answerScan(activity, null, "unused", null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void encodeBarcodeAsksTheScannerAppToEncode() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Consumes the scan request made at start before the encode intent is checked.
        shadowOf(activity).getNextStartedActivityForResult();
        // With a null argument, the encode intent carries the text "Test Barcode".
        activity.encodeBarcode(null);
        Intent encode = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.ENCODE", encode.getAction());
        assertEquals("Test Barcode", encode.getStringExtra("ENCODE_DATA"));
    }

    @Test
    public void settingsShowBothSettingsUnderTheirTitleAndUpCloses() {
        PreferencesUiActivity activity = Robolectric.setupActivity(PreferencesUiActivity.class);
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
        // Defaults: copy to clipboard is on and bulk mode is off.
        assertTrue(((CheckBoxPreference) fragment.findPreference("zxing_preferences_copy_to_clipboard")).isChecked());
        assertFalse(((CheckBoxPreference) fragment.findPreference("g_preferences_bulk_mode")).isChecked());
        // Only the home item is handled. Any other id returns false and leaves the activity open.
        assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(R.id.content)));
        assertFalse(activity.isFinishing());
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsAreInitialisedOnceAndEveryLoadReachesTheStandIn() {
        // The flag on the shared instance is reset, so this test sees a first initialisation
        // whatever tests ran before.
        AdsSettings.instance.initialized = false;
        Robolectric.setupActivity(MainActivity.class);
        Robolectric.setupActivity(MainActivity.class);
        // Two result screens log initialisation once, but each logs an interstitial request, and
        // at least one banner log reads "banner true".
        assertEquals(1, ShadowLog.getLogsForTag("AdsSettings").size());
        assertEquals(2, ShadowLog.getLogsForTag("AdController").stream().filter(log -> log.msg.startsWith("interstitial")).count());
        assertNotEquals(0, ShadowLog.getLogsForTag("AdController").stream().filter(log -> log.msg.equals("banner true")).count());
    }
}
