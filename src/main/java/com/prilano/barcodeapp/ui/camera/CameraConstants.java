/*
 * Tag stored as the current screen while the camera scanner is shown.
 */
package com.prilano.barcodeapp.ui.camera;

public final class CameraConstants {
    public static final String CAMERA_TAG = "CameraFragment";
}
