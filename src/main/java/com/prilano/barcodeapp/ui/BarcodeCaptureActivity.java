/*
 * Runs a camera scanner that feeds each preview frame, or a picked gallery image, through one
 * shared zxing reader. A decoded code is written to the history database and then opened on the
 * result screen by its history number. The current screen's tag lives in screen, and every
 * navigation goes through showScreen, which swaps the fragment in the content area, updates the
 * nav controller and opens or releases the camera. The camera opens only with permission granted
 * and is released on pause. Its preview starts once both the camera and the preview surface exist,
 * whichever arrives last.
 */
package com.prilano.barcodeapp.ui;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.prilano.barcodeapp.ui.camera.CameraConstants;
import com.prilano.scan2.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import app.nav.FlashStateCallback;
import app.nav.NavDrawerController;
import app.nav.NavHelper;
import callback.ResultCallback;
import common.SettingsKeys;
import example.qrcode.MainActivity;
import example.qrcode.PreferencesUiActivity;
import history.FragmentTags;
import history.HistoryFragment;
import history.HistoryManager;
import intentencode.QrTypeTags;
import qr.create.CreateOptionFragment;
import result.ResultHandlerFactory;

/**
 * The launcher: a camera scanner with a drawer that leads to history, favourites, create and my QR
 * (screens shown in R.id.content) and to settings. Opened with the share flag, it shows Create QR.
 */
public class BarcodeCaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {
    /**
     * REQUEST_IMAGE marks the gallery pick so that onActivityResult ignores any other result;
     * REQUEST_CAMERA goes with the permission request.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_IMAGE = 2;

    /**
     * When true, a decode only shows a toast and the scanner keeps running; onResume forces it to
     * false whenever the bulk mode setting is off.
     */
    public boolean bulkScanEnabled;
    NavDrawerController navController;
    /**
     * Null while released. openCamera and releaseCamera test it so repeated calls do nothing, and
     * toggleFlash and flipCamera do nothing while it is null.
     */
    Camera camera;
    /**
     * Read from the camera on each open; onPreviewFrame uses it to size every frame.
     */
    private Camera.Size previewSize;
    /**
     * Index passed to Camera.open, starting at 0; flipCamera cycles it.
     */
    private int cameraId;
    /**
     * Tracks the preview surface, so whichever of the camera and the surface becomes ready last
     * starts the preview.
     */
    private boolean surfaceReady;
    /**
     * Tag of the screen shown. The camera tag means the scanner, and callbacks check it before
     * reopening the camera.
     */
    private String screen;
    private SurfaceView previewView;
    private HistoryManager historyManager;
    /**
     * One reader serves every decode; decode resets it after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_capture);
        navController = NavHelper.createNavController(this, PreferenceManager.getDefaultSharedPreferences(this));
        NavHelper.setupNavMenu(navController, this);
        previewView = findViewById(R.id.preview_view);
        previewView.getHolder().addCallback(this);
        historyManager = new HistoryManager(this);
        // The history database must be set up before the first decode writes to it.
        historyManager.initialize();
        if (getIntent().getBooleanExtra(ShareTextActivity.shareExtra, false)) {
            showCreateQr(false, sharedText());
        } else {
            showScanner();
        }
    }

    /** The text extra, else the text of the shared clip's first URI or of the data URI. */
    private CharSequence sharedText() {
        Intent intent = getIntent();
        CharSequence text = intent.getCharSequenceExtra(ShareTextActivity.textExtra);
        ClipData clip = intent.getClipData();
        // A clip takes precedence over the data URI and only its first item is read; a clip item
        // holding text rather than a URI gives null here.
        Uri uri = clip != null ? clip.getItemAt(0).getUri() : intent.getData();
        // A text extra wins even when a URI is present. With neither, null reaches the create
        // screen, which then shows no code at once.
        if (text != null || uri == null) {
            return text;
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // The \A delimiter matches only at the start of input, so the single token is the
            // whole stream; an empty stream makes next throw, which ends as null below.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            Log.w("share", "cannot read " + uri, e);
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turning bulk mode off in the settings also ends bulk scanning.
        boolean bulkMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("g_preferences_bulk_mode", false);
        // Example: bulk scan on but the setting now off gives true & false = false; this line can
        // never turn bulk scan on.
        bulkScanEnabled &= bulkMode;
        navController.setBulkScanState(bulkMode, bulkScanEnabled);
        // Refreshes the drawer for the screen being returned to, because showSettings pointed it
        // at the settings tag.
        navController.updateForScreen(screen, this);
        if (CameraConstants.CAMERA_TAG.equals(screen)) {
            // With false, the camera opens on resume only if permission is already granted; a
            // request is made only from showScreen.
            startScanning(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released whenever the activity leaves the foreground, and onResume reopens
        // it on the scanner.
        releaseCamera();
    }

    /** Shows a screen in the content area; a null fragment is the scanner's camera preview. */
    private void showScreen(String tag, Fragment fragment, int titleId) {
        // Set first, so that the permission callback and onResume see the new screen.
        screen = tag;
        boolean scanner = fragment == null;
        FragmentManager manager = getSupportFragmentManager();
        Fragment shown = manager.findFragmentById(R.id.content);
        // Any other screen replaces the content. The scanner removes whatever fragment is there,
        // uncovering the preview; commitNow applies this before the views change below.
        if (!scanner) {
            manager.beginTransaction().replace(R.id.content, fragment, tag).commitNow();
        } else if (shown != null) {
            manager.beginTransaction().remove(shown).commitNow();
        }
        previewView.setVisibility(scanner ? View.VISIBLE : View.GONE);
        navController.updateForScreen(tag, this);
        navController.setTitle(getString(titleId), scanner);
        navController.setCameraMenuHidden(!scanner);
        navController.setExtraActionVisible(scanner);
        navController.setBackButtonVisible(!scanner);
        navController.setContextMenuVisible(FragmentTags.HISTORY_TAG.equals(tag));
        // The scanner may ask for camera permission here; any other screen frees the camera.
        if (scanner) {
            startScanning(true);
        } else {
            releaseCamera();
        }
    }

    public void showScanner() {
        showScreen(CameraConstants.CAMERA_TAG, null, R.string.app_name);
    }

    /** The three numbers are -1 from every caller and select nothing. */
    public void showHistory(int unusedA, int unusedB, int unusedC, boolean favorites) {
        // Favourites and full history share one fragment class and differ only in tag, title and
        // the argument that filters rows.
        showScreen(favorites ? FragmentTags.FAVORITES_TAG : FragmentTags.HISTORY_TAG,
                HistoryFragment.newInstance(favorites), favorites ? R.string.menu_favorites : R.string.menu_history);
    }

    public void showCreateQr(boolean myContact) {
        showCreateQr(myContact, null);
    }

    private void showCreateQr(boolean myContact, CharSequence text) {
        // My QR is tracked under MY_CONTACT_TAG and Create QR under the fragment's own TAG; the
        // flag passed in chooses the card form.
        showScreen(myContact ? QrTypeTags.MY_CONTACT_TAG : CreateOptionFragment.TAG,
                CreateOptionFragment.newInstance(myContact, text), myContact ? R.string.menu_my_qr : R.string.menu_create);
    }

    public void showSettings(boolean unused) {
        // Settings is a separate activity, so screen keeps its value, and the camera is released
        // by onPause rather than here.
        navController.updateForScreen(SettingsKeys.SETTINGS_TAG, this);
        startActivity(new Intent(this, PreferencesUiActivity.class));
    }

    public void scanFromGallery() {
        // The picked image comes back in onActivityResult under REQUEST_IMAGE.
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request returns silently, without the no-code toast.
        if (requestCode != REQUEST_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            // decodeStream returns null for data it cannot decode, which falls through to the
            // toast like a read error.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w("gallery", "cannot read " + data.getData(), e);
        }
        boolean found = false;
        if (bitmap != null) {
            // getPixels gives packed ARGB ints row by row, which RGBLuminanceSource turns into
            // luminance; a 100 by 50 image needs 5000 ints.
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            found = decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
        }
        if (!found) {
            Toast.makeText(this, R.string.no_code_found, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Preview frames arrive in NV21 by default, whose first width × height bytes are the
        // luminance plane; the whole frame is searched, without cropping or mirroring.
        decode(new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height, 0, 0,
                previewSize.width, previewSize.height, false));
    }

    /**
     * A decoded code is stored in history, then shown on the result screen, or with bulk scan on
     * only in a toast. Returns false when the image holds no code.
     */
    private boolean decode(LuminanceSource source) {
        Result result;
        try {
            // HybridBinarizer thresholds the luminance into black and white before the readers
            // look for a code.
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return false;
        } finally {
            // The reset runs on both paths, so state from this attempt does not carry into the
            // next frame.
            reader.reset();
        }
        // Stored before it is shown, so the result screen can load it from the history.
        historyManager.addHistoryItem(result, ResultHandlerFactory.makeResultHandler(this, result));
        // With bulk scan the camera keeps running and only a toast appears. Otherwise the result
        // screen opens on number 0, which is this entry: its timestamp is the newest, and an older
        // entry for the same text was updated, not duplicated.
        if (bulkScanEnabled) {
            Toast.makeText(this, result.getText(), Toast.LENGTH_SHORT).show();
        } else {
            // The result is the newest entry, number 0.
            startActivity(new Intent(this, MainActivity.class).putExtra("ITEM_NUMBER", 0));
        }
        return true;
    }

    private void startScanning(boolean askPermission) {
        // The camera opens only with the permission granted; askPermission decides whether a
        // missing permission is requested or left alone.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else if (askPermission) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Whatever the answer, a retry with false opens the camera if permission was granted and
        // does nothing after a denial, so the request is not repeated.
        if (CameraConstants.CAMERA_TAG.equals(screen)) {
            startScanning(false);
        }
    }

    private void openCamera() {
        // Returns early when a camera is already open, keeping a single camera handle.
        if (camera != null) {
            return;
        }
        camera = Camera.open(cameraId);
        // Read on every open, so after flipCamera the size matches the camera now in use.
        previewSize = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(this);
        // A freshly opened camera has its torch off, so the icon is reset to match.
        navController.setFlashIcon(R.drawable.flash_off);
        // If the surface does not exist yet, surfaceCreated starts the preview instead.
        if (surfaceReady) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            // Needs a created surface; openCamera checks surfaceReady first, and the other caller
            // is surfaceCreated itself.
            camera.setPreviewDisplay(previewView.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            Log.w("camera", "no preview", e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview callback is cleared first so that no frame reaches onPreviewFrame after
            // release.
            camera.setPreviewCallback(null);
            camera.release();
            // Null lets openCamera open it again.
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // The camera may not be open yet; in that case openCamera starts the preview later.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; the camera stays open until onPause or another screen releases
        // it.
        surfaceReady = false;
    }

    /** Switches the torch of the open camera and reports the mode it reads back as a Boolean. */
    public void toggleFlash(ResultCallback callback) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // The new mode is the opposite of the current one: torch becomes off, and anything else
        // becomes torch.
        boolean on = !Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        // The mode is read back after setting it, so the callback gets what the camera holds
        // rather than what was requested.
        callback.onResult(Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode()));
    }

    /** On the scanner, where alone it shows, the extra action switches the torch. */
    public void onExtraAction(View view) {
        toggleFlash(new FlashStateCallback(navController.extraActionButton));
    }

    /** Opens the next camera, its torch off. */
    public void flipCamera() {
        // Does nothing while no camera is open, for example away from the scanner.
        if (camera == null) {
            return;
        }
        releaseCamera();
        // Example: with 2 cameras, 0 becomes 1 and 1 becomes 0; max(1, …) keeps the modulus from
        // being zero when no camera is reported.
        cameraId = (cameraId + 1) % Math.max(1, Camera.getNumberOfCameras());
        openCamera();
    }

    /** The history screen's menu. */
    public void showContextMenu(View view) {
        PopupMenu menu = new PopupMenu(this, view);
        menu.getMenu().add(R.string.clear_history);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Deletes every row, favourites included, then redraws the history fragment found
                // by its tag. The menu shows only on the history screen, so that fragment is the
                // one displayed.
                historyManager.clearHistory();
                ((HistoryFragment) getSupportFragmentManager().findFragmentByTag(FragmentTags.HISTORY_TAG)).refresh();
                return true;
            }
        });
        menu.show();
    }

    /** An open drawer closes first; another screen goes back to the scanner; the scanner leaves. */
    @Override
    public void onBackPressed() {
        // closeDrawers returning true means the back press was used up by closing a drawer.
        if (navController.closeDrawers()) {
            return;
        }
        if (CameraConstants.CAMERA_TAG.equals(screen)) {
            super.onBackPressed();
        } else {
            showScanner();
        }
    }
}
