/*
 * Looks up a page title for a scanned link. The raw result is parsed, and only URI results go on;
 * a background thread then downloads the page and searches its first 65536 characters for a title
 * element. A found title is posted to the given text view, so the text is set on the view's UI
 * thread. The callback is instead called straight from the background thread with the title and
 * the view's id, so it may run before the text is shown. Failures and pages with no title end the
 * thread quietly.
 */
package result.supplement;

import android.content.Context;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.URIParsedResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Pattern;

import history.HistoryManager;

/**
 * Finds more about a result: for a link, the title of its page.
 */
public final class SupplementalInfoRetriever {

    public interface RetrieverCallback {
        void onSupplementalInfo(String info, int viewId);
    }

    /**
     * Group 1 captures the text between the tags. It cannot contain '<', so a title holding markup
     * does not match there, and the search moves on to any later title in the page.
     * Case-insensitive, so <TITLE> matches too.
     */
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE);

    /**
     * A link's page is fetched on a background thread; its title goes into the text view and to
     * the callback. Other results, and pages with no title, give nothing.
     */
    public static void invokeRetrieval(final TextView textView, Result result, HistoryManager historyManager,
            Context context, final RetrieverCallback callback) {
        ParsedResult parsed = ResultParser.parseResult(result);
        // Non-link results return at once without starting a thread. historyManager and context
        // are not read here.
        if (!(parsed instanceof URIParsedResult)) {
            return;
        }
        final String uri = ((URIParsedResult) parsed).getURI();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String title;
                try {
                    title = fetchTitle(uri);
                } catch (IOException | RuntimeException e) {
                    return;
                }
                if (title == null) {
                    return;
                }
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        textView.setText(title);
                    }
                });
                // Runs on the background thread, not through the view's post queue.
                callback.onSupplementalInfo(title, textView.getId());
            }
        }).start();
    }

    private static String fetchTitle(String uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        // Each timeout is 10 seconds. A stalled connect or read throws SocketTimeoutException, an
        // IOException caught by the caller.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            Scanner scanner = new Scanner(in, "UTF-8");
            // Decodes as UTF-8 whatever the page declares. findWithinHorizon gives up after 65536
            // characters and returns null, so a title beyond that point counts as none. Otherwise
            // the trimmed group 1 comes back, which is an empty string for <title></title>.
            return scanner.findWithinHorizon(TITLE, 65536) == null ? null : scanner.match().group(1).trim();
        } finally {
            // Runs after try-with-resources has closed the stream, on success and on failure
            // alike.
            connection.disconnect();
        }
    }
}
