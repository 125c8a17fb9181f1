/*
 * Robolectric tests of the history list, favourites, the QR creation screens and text shared into
 * the app, all driven through BarcodeCaptureActivity. Helpers read row text from the list adapter.
 * They follow a tapped row through the started intent's ITEM_NUMBER into a freshly initialised
 * HistoryManager. They also decode the shown QR image back to text with ZXing, so assertions
 * compare content rather than pixels. Each test starts from the activity the field initialiser
 * builds, and share replaces it with a newly launched one.
 */
package com.prilano.barcodeapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.prilano.scan2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import history.HistoryManager;

/** History, favourites, Create QR, My QR and sharing into the app. */
@RunWith(RobolectricTestRunner.class)
public class HistoryCreateTest {
    /**
     * JUnit builds a new instance per test method, so each test gets its own activity. No camera
     * permission is granted here.
     */
    private BarcodeCaptureActivity activity = Robolectric.setupActivity(BarcodeCaptureActivity.class);

    private ListView list() {
        return activity.findViewById(android.R.id.list);
    }

    private String row(int position) {
        // Each adapter item is a map whose "text" entry is the row's shown text.
        return ((Map<?, ?>) list().getAdapter().getItem(position)).get("text").toString();
    }

    private String tapRow(int position) {
        // The click starts an activity whose ITEM_NUMBER extra indexes the history. A new
        // HistoryManager, initialised before use, turns that index back into the stored result; -1
        // is read if the extra is missing.
        list().performItemClick(null, position, 0);
        HistoryManager history = new HistoryManager(activity);
        history.initialize();
        int number = shadowOf(activity).getNextStartedActivity().getIntExtra("ITEM_NUMBER", -1);
        return history.buildHistoryItem(number).getResult().getText();
    }

    private String shownCode() throws Exception {
        // The image view's drawable must be a BitmapDrawable. Its bitmap is null before any code
        // has been drawn, and then null is returned.
        Bitmap code = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
        if (code == null) {
            return null;
        }
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // HybridBinarizer thresholds the ARGB pixels. decode throws if no code is found, which
        // fails the test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
    }

    private void type(int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    @Test
    public void historyListsNewestFirstMarksFavoritesAndClears() {
        HistoryManager history = new HistoryManager(activity);
        history.initialize();
        // Timestamps 1000, 1001 and 1002 make code 2 the newest and code 0 the oldest.
        for (int i = 0; i < 3; i++) {
            history.addHistoryItem(new Result("code " + i, null, null, BarcodeFormat.QR_CODE, 1000 + i), null);
        }
        // The final false shows the whole history; true, further on, shows favourites only.
        activity.showHistory(-1, -1, -1, false);
        assertEquals("code 2", row(0));
        assertEquals("code 0", row(2));
        assertEquals("code 1", tapRow(1));
        // Long-pressing row 2 marks code 0, the oldest item, as a favourite and toasts.
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 2, 0);
        assertEquals(activity.getString(R.string.favorite_added), ShadowToast.getTextOfLatestToast());

        activity.showHistory(-1, -1, -1, true);
        // In the favourites view the context menu button is hidden, and the list holds only code
        // 0.
        assertEquals(View.GONE, activity.findViewById(R.id.context_menu).getVisibility());
        assertEquals(1, list().getCount());
        assertEquals("code 0", tapRow(0));

        activity.showHistory(-1, -1, -1, false);
        activity.findViewById(R.id.context_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Clear history", menu.getMenu().getItem(0).getTitle());
        // The popup's first item is fired through its listener, which clears the history and
        // empties the list.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertEquals(0, list().getCount());
    }

    @Test
    public void createAndMyQrShowTheirCodes() throws Exception {
        // false opens the plain text form, and true opens the contact form.
        activity.showCreateQr(false);
        activity.findViewById(R.id.create_button).performClick();
        // Creating from an empty field gives a toast and draws no code.
        assertEquals(activity.getString(R.string.empty_text), ShadowToast.getTextOfLatestToast());
        assertNull(shownCode());
        type(R.id.create_text, "hello");
        activity.findViewById(R.id.create_button).performClick();
        assertEquals("hello", shownCode());

        activity.showCreateQr(true);
        type(R.id.contact_name, "Ann; Lee");
        type(R.id.contact_phone, "123");
        type(R.id.contact_email, "ann@example.com");
        activity.findViewById(R.id.create_button).performClick();
        // The semicolon inside the name is escaped with a backslash, each field ends with ';', and
        // the card ends with ';;'.
        String card = "MECARD:N:Ann\\; Lee;TEL:123;EMAIL:ann@example.com;;";
        assertEquals(card, shownCode());
        // After a visit to the scanner, reopening the contact form shows the same card again.
        activity.showScanner();
        activity.showCreateQr(true);
        assertEquals(card, shownCode());
    }

    private void share(Intent intent) {
        // ShareTextActivity receives the share and starts another activity. That started intent
        // launches a new BarcodeCaptureActivity, which must open on Create QR.
        Intent forwarded = shadowOf(Robolectric.buildActivity(ShareTextActivity.class, intent).setup().get()).getNextStartedActivity();
        activity = Robolectric.buildActivity(BarcodeCaptureActivity.class, forwarded).setup().get();
        assertEquals("Create QR", activity.navController.titleView.getText().toString());
    }

    @Test
    public void sharedTextAndCsvOpenCreateQrWithTheirCode() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        Intent text = new Intent(send);
        // The text is carried as clip data rather than as an EXTRA_TEXT extra.
        text.setClipData(ClipData.newPlainText(null, "shared words"));
        share(text);
        assertEquals("shared words", shownCode());

        // A temporary file sent as a file Uri typed text/csv. Its whole content, newline included,
        // becomes the code.
        File csv = File.createTempFile("list", ".csv");
        Files.write(csv.toPath(), "a,b\n1,2".getBytes());
        share(new Intent(send).setDataAndType(Uri.fromFile(csv), "text/csv"));
        assertEquals("a,b\n1,2", shownCode());

        // A share with neither clip data nor a Uri leaves the text field empty and the image view
        // without a drawable.
        share(send);
        assertEquals("", ((EditText) activity.findViewById(R.id.create_text)).getText().toString());
        assertNull(((ImageView) activity.findViewById(R.id.qr_image)).getDrawable());
    }
}
