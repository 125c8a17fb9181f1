/*
 * Builds the create screen from its arguments: the my_contact flag picks the text box or the three
 * card fields, and an optional text fills the box. create gathers the contents, from the box or
 * from saveCard, and draws them into the image view with zxing's QR writer. Empty or unencodable
 * contents show a toast instead. Card fields are read from and saved to the default preferences
 * under my_contact_ plus the MECARD key.
 */
package qr.create;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prilano.scan2.R;

import java.util.Collections;

/**
 * Create QR: the QR code of a text. My QR: the QR code of the user's own MECARD, whose fields are
 * kept in the preferences.
 */
public class CreateOptionFragment extends Fragment {
    public static final String TAG = "CreateOptionFragment";
    /**
     * MECARD field names, in the order of cardFields; each one also forms a preference key, such
     * as my_contact_TEL.
     */
    private static final String[] CARD_KEYS = {"N", "TEL", "EMAIL"};

    private boolean myContact;
    private EditText text;
    private EditText[] cardFields;
    private ImageView image;
    private SharedPreferences prefs;

    public static CreateOptionFragment newInstance(boolean myContact, CharSequence text) {
        Bundle args = new Bundle();
        args.putBoolean("my_contact", myContact);
        args.putCharSequence("text", text);
        CreateOptionFragment fragment = new CreateOptionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create, container, false);
        myContact = getArguments().getBoolean("my_contact");
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        text = view.findViewById(R.id.create_text);
        cardFields = new EditText[]{view.findViewById(R.id.contact_name),
                view.findViewById(R.id.contact_phone), view.findViewById(R.id.contact_email)};
        image = view.findViewById(R.id.qr_image);
        text.setVisibility(myContact ? View.GONE : View.VISIBLE);
        // Card fields are filled even when hidden, so the form always starts from the saved card.
        for (int i = 0; i < cardFields.length; i++) {
            cardFields[i].setVisibility(myContact ? View.VISIBLE : View.GONE);
            cardFields[i].setText(prefs.getString("my_contact_" + CARD_KEYS[i], ""));
        }
        view.findViewById(R.id.create_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create();
            }
        });
        CharSequence shared = getArguments().getCharSequence("text");
        if (shared != null) {
            text.setText(shared);
        }
        // A shared text, or a card saved before, shows its code at once.
        if (myContact ? prefs.contains("my_contact_N") : shared != null) {
            create();
        }
        return view;
    }

    private void create() {
        // My QR saves its fields on every create, before encoding.
        String contents = myContact ? saveCard() : text.getText().toString();
        // Cleared first, so a failed encode never leaves the previous code showing.
        image.setImageBitmap(null);
        if (contents.isEmpty()) {
            Toast.makeText(getActivity(), R.string.empty_text, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            image.setImageBitmap(encode(contents));
        } catch (WriterException | IllegalArgumentException e) {
            Toast.makeText(getActivity(), R.string.too_long, Toast.LENGTH_SHORT).show();
        }
    }

    /** Keeps the card's fields and gives its MECARD, or "" when every field is empty. */
    private String saveCard() {
        StringBuilder card = new StringBuilder("MECARD:");
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < cardFields.length; i++) {
            String value = cardFields[i].getText().toString().trim();
            editor.putString("my_contact_" + CARD_KEYS[i], value);
            if (!value.isEmpty()) {
                // Backslash, semicolon, comma and colon each get a backslash in front: the name
                // "Doe; Jo" becomes N:Doe\; Jo;. Empty fields are saved but left out of the card.
                card.append(CARD_KEYS[i]).append(':').append(value.replaceAll("([\\\\;,:])", "\\\\$1")).append(';');
            }
        }
        editor.apply();
        // Example: name Ann and email a@b give MECARD:N:Ann;EMAIL:a@b;;. With every field empty
        // nothing was appended, the length still equals the prefix's, and the result is empty.
        return card.length() == "MECARD:".length() ? "" : card.append(';').toString();
    }

    private static Bitmap encode(String contents) throws WriterException {
        // The UTF-8 hint lets non-ASCII text encode; QRCodeWriter scales the code to at least 400
        // by 400, quiet margin included.
        BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, 400, 400,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major order: pixel (x, y) sits at y × width + x, black for a set module.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // ARGB_8888 keeps the exact black and white values set above.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
