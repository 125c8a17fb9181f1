/*
 * Abstract base for a capture activity that also receives surface lifecycle callbacks; each
 * subclass must supply a viewfinder view, a decode-result handler, a Handler and the two remaining
 * abstract members.
 */
package com.google.zxing.client.androidlegacy;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.SurfaceHolder;

import com.google.zxing.Result;

public abstract class AbsCaptureActivity extends ActionBarActivity implements
        SurfaceHolder.Callback {

    public abstract ViewfinderView getViewfinderView();

    public abstract void handleDecode(Result rawResult, Bitmap barcode,
            float scaleFactor);

    public abstract Handler getHandler();

    public abstract com.google.zxing.client.androidlegacy.a.c_2 c();

    public abstract void d();

}
