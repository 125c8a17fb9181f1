/*
 * Wraps one zxing parsed result together with the raw result and the activity that shows it. Its
 * getters feed the result screen's text, type icon and type name, and handleButtonPress runs the
 * chosen slot. The slot number and the URI type together pick the action. Any launch that no app
 * can handle ends in the no-app toast.
 */
package result;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.URIParsedResult;
import com.prilano.scan2.R;

import app.nav.NavHelper;

/**
 * What the result screen shows of one parsed result, and its buttons: slot 0 opens a link or
 * searches the web for other contents, slot 1 shares the contents.
 */
public final class ResultHandler {
    private final Activity activity;
    private final ParsedResult parsedResult;
    private final Result rawResult;

    ResultHandler(Activity activity, ParsedResult parsedResult, Result rawResult) {
        this.activity = activity;
        this.parsedResult = parsedResult;
        this.rawResult = rawResult;
    }

    public ParsedResultType getType() {
        return parsedResult.getType();
    }

    public int getTypeIcon() {
        switch (getType()) {
            // Only link and Wi-Fi results have their own icon; every other type shows the text
            // icon.
            case URI:
                return R.drawable.type_link;
            case WIFI:
                return R.drawable.type_wifi;
            default:
                return R.drawable.type_text;
        }
    }

    public String getTypeName() {
        // Indexed by enum ordinal, so the string array must hold one name per ParsedResultType, in
        // declaration order.
        return activity.getResources().getStringArray(R.array.result_type_names)[getType().ordinal()];
    }

    public CharSequence getDisplayContents() {
        // Carriage returns are dropped: "a\r\nb" shows as "a\nb".
        return parsedResult.getDisplayResult().replace("\r", "");
    }

    public int getButtonCount() {
        // Fixed at two, matching slots 0 and 1 in getButtonIcon and handleButtonPress.
        return 2;
    }

    public int getButtonIcon(int index) {
        if (index == 1) {
            return R.drawable.button_share;
        }
        // Slot 0's icon follows its action: open for links, search for everything else.
        return getType() == ParsedResultType.URI ? R.drawable.button_open : R.drawable.button_search;
    }

    public Result getResult() {
        return rawResult;
    }

    /** Wi-Fi contents hold a password, so they are never copied. */
    public boolean areContentsSecure() {
        return getType() == ParsedResultType.WIFI;
    }

    public void handleButtonPress(int index) {
        String contents = getDisplayContents().toString();
        Intent intent = null;
        // Slot 1 shares through a chooser, and slot 0 searches unless the result is a URI; that
        // leaves intent null only for the link case.
        if (index == 1) {
            intent = Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, contents), null);
        } else if (getType() != ParsedResultType.URI) {
            intent = new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, contents);
        }
        try {
            if (intent == null) {
                // A URI-type result is parsed as a URIParsedResult, so the cast holds on this
                // path.
                NavHelper.buildCustomTabsIntent(activity).launchUrl(activity,
                        Uri.parse(((URIParsedResult) parsedResult).getURI()));
            } else {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            handleLaunchFailure(activity, intent, contents);
        }
    }

    /** Tells the user that no app could open the contents. */
    public static void handleLaunchFailure(Activity activity, Intent intent, String contents) {
        Toast.makeText(activity, activity.getString(R.string.no_app_found, contents), Toast.LENGTH_LONG).show();
    }
}
