/*
 * Receives content shared from another app, forwards it to BarcodeCaptureActivity with the share
 * flag set, then closes itself. CSV shares pass on their type plus either the clip data or the
 * data URI. Other shares with clip data pass their type and clip data, plus the first item's text
 * as an extra, read from its content URI when it has no inline text.
 */
package com.prilano.barcodeapp.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.prilano.scan2.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShareTextActivity extends AppCompatActivity {

    /**
     * Extra keys on the forwarded intent; shareExtra is always put as true.
     */
    public static String shareExtra = "share";
    public static String textExtra = "text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_text);

        Intent intent = getIntent();
        intent.getData();
        String type = intent.getType();

        Intent barcodeIntent = new Intent(this, BarcodeCaptureActivity.class);
        barcodeIntent.putExtra(shareExtra, true);
        Log.v("share", type);
        if ("text/comma-separated-values".equals(type) || "text/csv".equals(type)){
            barcodeIntent.setType(type);
            // Non-empty clip data takes precedence over the intent's data URI.
            if (intent.getClipData() != null && intent.getClipData().getItemCount() > 0)
                barcodeIntent.setClipData(intent.getClipData());
            else
                barcodeIntent.setData(intent.getData());
        } else {
            // A non-CSV share without clip items is forwarded with only the share flag, no type or
            // content.
            if (intent.getClipData() != null && intent.getClipData().getItemCount() > 0) {
                barcodeIntent.setType(type);
                barcodeIntent.setClipData(intent.getClipData());

                CharSequence text = intent.getClipData().getItemAt(0).getText();
                if (text == null){
                    // No inline text: read the shared content line by line
                    Uri contentUri = intent.getClipData().getItemAt(0).getUri();
                    StringBuilder stringBuilder = new StringBuilder();
                    try (InputStream inputStream = getContentResolver().openInputStream(contentUri);
                         BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                        String line;
                        boolean firstLine = true;
                        // readLine strips line terminators, so lines are rejoined with "\n\r"
                        // between them and none at the end: "a" and "b" become "a\n\rb".
                        while ((line = reader.readLine()) != null) {
                            if(firstLine) {
                                stringBuilder.append(line);
                                firstLine = false;
                            } else {
                                stringBuilder.append( "\n\r");
                                stringBuilder.append(line);
                            }
                        }
                        text = stringBuilder.toString();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
                if (text != null)
                    barcodeIntent.putExtra(textExtra, text);
            }

        }
        startActivity(barcodeIntent);

        // Finishing keeps this pass-through screen out of the back stack.
        finish();
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
