// Stand-in for the ad service's settings: init only marks it initialised and logs that.
package ads;

import android.content.Context;
import android.util.Log;

public class AdsSettings {
    public static final AdsSettings instance = new AdsSettings();
    public boolean initialized;

    public void init(Context context) {
        initialized = true;
        Log.i("AdsSettings", "init");
    }
}
