// Stand-in for the analytics service: each event goes to the log and nowhere else.
package common;

import android.util.Log;

public class Analytics {
    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void logEvent(String event, String key, String value) {
        Log.i("Analytics", event + " " + key + "=" + value);
    }
}
