/*
 * Screen tags for QR creation; the capture activity uses MY_CONTACT_TAG for My QR.
 */
package intentencode;

public final class QrTypeTags {
    public static final String ENCODE_TAG = "EncodeFragment";
    public static final String EDIT_TAG = "EditFragment";
    public static final String MY_CONTACT_TAG = "MyContactFragment";
}
