/*
 * Robolectric tests of the camera side of BarcodeCaptureActivity. Helpers draw QR codes with
 * ZXing's QRCodeWriter into boolean pixel masks. Those masks become either fake preview frames,
 * fed through the shadow camera's preview callback, or PNG photos served by the shadow content
 * resolver. A decoded result is read back by following the started MainActivity intent's
 * ITEM_NUMBER into the history. The tests cover the permission request, decoding frames, bulk
 * mode, the flash and flip buttons, and scanning a chosen photo.
 */
package com.prilano.barcodeapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prilano.scan2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import example.qrcode.MainActivity;
import history.HistoryManager;

/** The camera, its decoding, flash, flip, bulk mode and scanning a photo. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    /**
     * Permission is granted, when asked for, before the activity is built. start(false) therefore
     * leaves the activity to request it.
     */
    private ActivityController<BarcodeCaptureActivity> start(boolean cameraAllowed) {
        if (cameraAllowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        return Robolectric.buildActivity(BarcodeCaptureActivity.class).setup();
    }

    /** Black and white pixels of a QR code of the text; a null text gives a blank image. */
    private static boolean[] code(String text, int width, int height) throws Exception {
        boolean[] dark = new boolean[width * height];
        // encode scales the code, with its quiet zone, to fill width by height. A null text leaves
        // every entry false, meaning light.
        BitMatrix matrix = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        for (int i = 0; matrix != null && i < dark.length; i++) {
            // Row-major order: index i is column i % width and row i / width. With width 640, i =
            // 1281 is column 1, row 2.
            dark[i] = matrix.get(i % width, i / width);
        }
        return dark;
    }

    /** A preview frame of the camera's default 640x480 yuv420sp: only its Y plane matters. */
    private static byte[] frame(String text) throws Exception {
        boolean[] dark = code(text, 640, 480);
        // A yuv420sp frame holds a full Y plane plus half as many chroma bytes: 640*480 = 307200,
        // plus 153600, makes 460800. The chroma bytes stay zero.
        byte[] yuv = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < dark.length; i++) {
            // Dark modules get Y 0 and light ones 255, the widest contrast possible.
            yuv[i] = (byte) (dark[i] ? 0 : 255);
        }
        return yuv;
    }

    /**
     * Asserts that a result screen was started and returns the text of the history item its
     * ITEM_NUMBER points at.
     */
    private static String startedResultText(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        HistoryManager history = new HistoryManager(activity);
        history.initialize();
        return history.buildHistoryItem(started.getIntExtra("ITEM_NUMBER", -1)).getResult().getText();
    }

    private static int icon(View button) {
        // The resource id the button's drawable was created from, so icons are compared as ids.
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startAsksForTheCameraAndOpensItOnceAllowed() {
        BarcodeCaptureActivity activity = start(false).get();
        assertNull(activity.camera);
        // Without permission no camera opens, and the camera is the first permission requested.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The shadow grants the permission before the callback, so a permission check in the
        // activity succeeds. Request code 1 and the granted result are passed as they stand.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(activity.camera);
    }

    @Test
    public void frameWithCodeIsStoredAndShownAndBlankFrameChangesNothing() throws Exception {
        BarcodeCaptureActivity activity = start(true).get();
        // A blank frame decodes to nothing, so no activity starts.
        shadowOf(activity.camera).invokePreviewCallback(frame(null));
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity.camera).invokePreviewCallback(frame("hello from the camera"));
        assertEquals("hello from the camera", startedResultText(activity));
    }

    @Test
    public void bulkButtonFollowsTheSettingAndBulkScansStayOnTheScanner() throws Exception {
        ActivityController<BarcodeCaptureActivity> controller = start(true);
        BarcodeCaptureActivity activity = controller.get();
        View bulk = activity.findViewById(R.id.bulk_scan);
        // The bulk button stays hidden until g_preferences_bulk_mode is on. Pausing and resuming
        // makes the activity show it.
        assertEquals(View.GONE, bulk.getVisibility());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("g_preferences_bulk_mode", true).commit();
        controller.pause().resume();
        assertEquals(View.VISIBLE, bulk.getVisibility());

        bulk.performClick();
        // One click both sets bulkScanEnabled and selects the button.
        assertTrue(activity.bulkScanEnabled && bulk.isSelected());
        assertEquals("Bulk scan", ShadowToast.getTextOfLatestToast());
        shadowOf(activity.camera).invokePreviewCallback(frame("first"));
        shadowOf(activity.camera).invokePreviewCallback(frame("second"));
        // In bulk mode decoded frames stay on the scanner: nothing starts, the latest text is
        // toasted, and both results are stored.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("second", ShadowToast.getTextOfLatestToast());
        HistoryManager history = new HistoryManager(activity);
        history.initialize();
        assertEquals(2, history.buildHistoryItems().size());
    }

    @Test
    public void flashIconsFollowTheTorchAndFlipOpensTheNextCamera() {
        // Two camera infos give flip a second camera, id 1, to move to.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        BarcodeCaptureActivity activity = start(true).get();
        View flash = activity.findViewById(R.id.toggle_flash);
        View extra = activity.findViewById(R.id.extra_action_button);
        // The flash button turns the torch on. The extra action button toggles it as well, and
        // each button's icon follows the torch state: off, then on again.
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, activity.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash_on, icon(flash));
        extra.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, activity.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash_off, icon(extra));
        extra.performClick();
        assertEquals(R.drawable.flash_on, icon(extra));

        // Flip opens camera 1, and the flash button's icon goes back to off.
        activity.findViewById(R.id.flip_camera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(R.drawable.flash_off, icon(flash));
    }

    @Test
    public void photoWithCodeOpensItsResultAndPhotoWithoutGivesToast() throws Exception {
        BarcodeCaptureActivity activity = start(true).get();
        // The null entry gives a blank image, and its Uri ends in "null" from string
        // concatenation.
        String[] texts = {"from a photo", null};
        for (String text : texts) {
            activity.findViewById(R.id.scan_library).performClick();
            Intent pick = shadowOf(activity).getNextStartedActivity();
            boolean[] dark = code(text, 300, 300);
            // TYPE_INT_RGB with 0 as black and 0xffffff as white, then written as PNG, so the
            // activity decodes a real image file.
            BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < dark.length; i++) {
                image.setRGB(i % 300, i / 300, dark[i] ? 0 : 0xffffff);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            Uri uri = Uri.parse("content://photos/" + text);
            // The shadow resolver returns these bytes when the Uri is opened. receiveResult then
            // delivers the pick as if the user had chosen it.
            shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        }
        // The coded photo opened its result, and the blank one only toasted no_code_found.
        assertEquals("from a photo", startedResultText(activity));
        assertEquals(activity.getString(R.string.no_code_found), ShadowToast.getTextOfLatestToast());
    }
}
