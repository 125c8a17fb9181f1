package extraslegacy;

import androidx.fragment.app.Fragment;

/**
 * The settings screen's fragment below API 15. The manifest's minSdkVersion is 15, so it never
 * shows and holds nothing.
 */
public class LegacyPreferenceFragment extends Fragment {
}
