/*
 * Holds one shared string constant used as the tag for the scan fragment.
 */
package scanner;

public final class FragmentTags {
    public static final String SCAN_TAG = "ScanFragment";
}
