/*
 * Tags naming the history screens; the capture activity stores them as its current screen.
 */
package history;

public final class FragmentTags {
    public static final String HISTORY_TAG = "HistoryFragment";
    public static final String FAVORITES_TAG = "FavoritesFragment";
    public static final String DETAIL_TAG = "DetailFragment";
}
