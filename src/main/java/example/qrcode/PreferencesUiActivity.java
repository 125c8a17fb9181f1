/*
 * Shows the settings screen: onCreate puts a preference fragment into R.id.content, using the
 * framework fragment manager on API level 15 and above and the support manager with a legacy
 * fragment below that. It then sets up the action bar, the shared options menu helper and a banner
 * ad.
 */
package example.qrcode;

import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;

import com.prilano.scan2.R;

import extras.ExtrasLoader;
import extraslegacy.LegacyPreferenceFragment;

public final class PreferencesUiActivity extends AppCompatActivity {

	com.ads.core.banner.AdController adController;
	extras.OptionsMenuHelper extrasHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_preferences);
		
		// Each API branch pairs a fragment with the manager that can host it, framework or
		// support.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			getFragmentManager().beginTransaction()
				.replace(R.id.content, new PreferencesFragment())
				.commit();
		else
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, new LegacyPreferenceFragment())
				.commit();

		ActivityHelper.setup(this);
		getSupportActionBar().setTitle("Settings");
		
		extrasHelper = ExtrasLoader.load(this, false);

		adController = new com.ads.core.banner.AdController(findViewById(R.id.ad), this);
		adController.loadBanner();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Assumes onCreate has set extrasHelper; every menu selection is passed to its delegate.
		return extrasHelper.menuDelegate.onOptionsItemSelected(item);
	}
}
