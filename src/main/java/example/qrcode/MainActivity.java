/*
 * Runs the scan loop: scanBarcode starts an external scan through IntentIntegrator,
 * onActivityResult rebuilds a zxing Result from the returned extras, and showResult fills the
 * result panel, records the result in history and may copy its text to the clipboard. An intent
 * carrying ITEM_NUMBER shows a stored history item instead of scanning. The static lastBitmap is
 * shared by every instance: replaceLastBitmap stores it, onActivityResult uses it once for the
 * preview, and onPause recycles it. fromHistory decides whether Back starts a new scan or leaves
 * the activity.
 */
package example.qrcode;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.core.banner.AdController;
import com.prilano.scan2.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.Map;

import ads.AdsSettings;
import clipboard.ClipboardHelper;
import extras.ExtrasLoader;
import history.HistoryItem;
import history.HistoryManager;
import result.ResultButtonListener;
import result.ResultHandler;
import result.ResultHandlerFactory;
import result.supplement.SupplementalInfoRetriever;

public class MainActivity extends AppCompatActivity {

	/**
	 * Static, so a bitmap stored before this activity exists still reaches the next
	 * onActivityResult; whoever stores it here hands over ownership, because it is later recycled.
	 */
	private static Bitmap lastBitmap;
	private HistoryManager historyManager;
	/**
	 * Only these metadata kinds are shown in the panel; any other metadata entries on a Result are
	 * ignored by showResult.
	 */
	private static final Collection<ResultMetadataType> displayedMetadataTypes = EnumSet
			.of(ResultMetadataType.ISSUE_NUMBER, ResultMetadataType.SUGGESTED_PRICE,
					ResultMetadataType.ERROR_CORRECTION_LEVEL, ResultMetadataType.POSSIBLE_COUNTRY);

	extras.OptionsMenuHelper extrasHelper;
	/**
	 * True while the shown result came from a history intent; onBackPressed then does a normal
	 * Back instead of rescanning.
	 */
	boolean fromHistory = false;
	/**
	 * largeLayout is non-null only when the inflated layout contains layout_large, which switches
	 * the button rows from 4 to 7 slots.
	 */
	View resultContainer, largeLayout;
	AdController adController;

	/**
	 * Recycles the previous bitmap before replacing it, so no earlier reference may be used
	 * afterwards; passing null just clears the slot.
	 */
	public static void replaceLastBitmap(Bitmap newBitmap) {
		if (lastBitmap != null) {
			lastBitmap.recycle();
			lastBitmap = null;
		}

		lastBitmap = newBitmap;
	}

	/**
	 * Assumes onCreate has already set resultContainer and historyManager; it is called both for
	 * fresh scans and for history items, and each call adds a history entry.
	 */
	private void showResult(Result result, ResultHandler resultHandler,
			Bitmap barcode) {

		resultContainer.setVisibility(View.VISIBLE);

		ImageView barcodeImageView = findViewById(R.id.barcode_image_view);
		// History items pass null, so they show the placeholder icon instead of a scan image.
		if (barcode == null)
			barcodeImageView.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.no_codepreview_icon));
		else
			barcodeImageView.setImageBitmap(barcode);

		historyManager.addHistoryItem(result, resultHandler);

		TextView formatTextView = findViewById(R.id.format_text_view);
		formatTextView.setText(result.getBarcodeFormat().toString() + ", ");

		TextView typeTextView = findViewById(R.id.type_text_view);
		typeTextView.setText(resultHandler.getType().toString() + ", ");
		// Set the icon next to the type information
		((ImageView) findViewById(R.id.history_type_icon)).setImageResource(resultHandler
				.getTypeIcon());
		((TextView) findViewById(R.id.history_type_text_view)).setText(resultHandler
				.getTypeName());

		DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT,
				DateFormat.SHORT);
		TextView timeTextView = findViewById(R.id.time_text_view);
		timeTextView.setText(formatter.format(new Date(result.getTimestamp())));

		TextView metaTextView = findViewById(R.id.meta_text_view);
		View metaTextViewLabel = findViewById(R.id.meta_text_view_label);
		// Hidden first so a previous result's metadata does not stay on screen when the new one
		// has none.
		metaTextView.setVisibility(View.GONE);
		metaTextViewLabel.setVisibility(View.GONE);
		Map<ResultMetadataType, Object> metadata = result.getResultMetadata();
		if (metadata != null) {
			StringBuilder metadataText = new StringBuilder(20);
			for (Map.Entry<ResultMetadataType, Object> entry : metadata.entrySet()) {
				if (displayedMetadataTypes.contains(entry.getKey())) {
					metadataText.append(entry.getValue()).append('\n');
				}
			}
			// Drops the trailing newline, e.g. "12\n5.99\n" becomes "12\n5.99"; when no shown type
			// matched, both views stay hidden.
			if (metadataText.length() > 0) {
				metadataText.setLength(metadataText.length() - 1);
				metaTextView.setText(metadataText);
				metaTextView.setVisibility(View.VISIBLE);
				metaTextViewLabel.setVisibility(View.VISIBLE);
			}
		}

		TextView contentsTextView = findViewById(R.id.contents_text_view);
		CharSequence displayContents = resultHandler.getDisplayContents();
		if (resultHandler.getType() == ParsedResultType.URI) {
			setLinkText(displayContents, contentsTextView);
		} else {
			contentsTextView.setText(displayContents);
		}

		// Shrinks 1sp per 4 characters from 32 down to a floor of 22: 20 characters give 32 - 5 =
		// 27sp, while 40 or more give 22sp.
		int scaledSize = Math.max(22, 32 - displayContents.length() / 4);
		contentsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				scaledSize);

		final TextView supplementTextView = findViewById(R.id.contents_supplement_text_view);
		// Clears the text and click listener left by the previous result before new supplemental
		// info can arrive.
		supplementTextView.setText("");
		supplementTextView.setOnClickListener(null);


		TableLayout buttonView = findViewById(R.id.result_button_view);
		TableRow row1 = findViewById(R.id.row1);
		TableRow row2 = findViewById(R.id.row2);
		
		// Focus the first button by default
		buttonView.requestFocus();
		buttonView.setStretchAllColumns(true);

		// All slots must be invisible first, because findHiddenImageView hands out the first
		// invisible slot on each call.
		hideResultButtons(row1, row2);

		// If the handler has more buttons than the two rows hold (8, or 14 in the large layout),
		// the lookup returns null and the rest are skipped.
		for (int x = 0; x < resultHandler.getButtonCount(); x++) {
			ImageView button_image = findHiddenImageView(row1, row2);
			if (button_image != null) {
				button_image.setOnClickListener(new ResultButtonListener(resultHandler, x));
				button_image.setImageResource(resultHandler.getButtonIcon(x));
			}
		}

		// Supplemental info is only requested on API level 15 (ICE_CREAM_SANDWICH_MR1) and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			SupplementalInfoRetriever.invokeRetrieval(supplementTextView,
					resultHandler.getResult(), historyManager, this,
					new SupplementalInfoRetriever.RetrieverCallback() {
						@Override
						public void onSupplementalInfo(final String info,
								final int viewId) {
							if (viewId != -1)
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
									}
								});
						}
					});
		}

		// Contents the handler reports as secure are never copied; otherwise copying follows the
		// preference, which defaults to on.
		if (!resultHandler.areContentsSecure()) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			boolean copyToClipboard = prefs.getBoolean(
					"zxing_preferences_copy_to_clipboard", true);

			if (copyToClipboard) {
				ClipboardHelper.setText(displayContents, this);
				CharSequence text = "Copied to clipboard!";
				int duration = Toast.LENGTH_LONG;

				Toast toast = Toast.makeText(this, text, duration);
				toast.show();
			}
		}
	}
	
	/**
	 * Scans row1 then row2 for the first INVISIBLE child, makes it visible and gives it a slot
	 * index as its id: row1 slots get 0..n-1 and row2 slots n..2n-1, so with 4 slots per row the
	 * fifth button is row2's first child with id 4. Row2 is revealed only when one of its slots is
	 * used; returns null once every slot is visible. Expects each row to have at least n ImageView
	 * children.
	 */
	public ImageView findHiddenImageView(ViewGroup row1, ViewGroup row2) {
		int number_of_buttons;
		
		if(largeLayout != null)
			number_of_buttons = 7;
		else 
			number_of_buttons = 4;
		
		// First check the first row of buttons
		for (int x = 0; x < number_of_buttons; x++) {
			ImageView current_image = (ImageView) row1.getChildAt(x);
			if (current_image.getVisibility() == View.INVISIBLE) {
				current_image.setVisibility(View.VISIBLE);
				current_image.setId(x);
				return current_image;
			}
		}
		
		for (int x = 0; x < number_of_buttons; x++) {
			ImageView current_image = (ImageView) row2.getChildAt(x);
			if (current_image.getVisibility() == View.INVISIBLE) {
				row2.setVisibility(View.VISIBLE);
				current_image.setVisibility(View.VISIBLE);
				current_image.setId(number_of_buttons + x);
				return current_image;
			}
		}

		return null;
	}

	/**
	 * Underlines the whole text to look like a link, falling back to plain text if the span cannot
	 * be applied; a tap opens the text as a URI with ACTION_VIEW.
	 */
	void setLinkText(final CharSequence text, TextView view) {
		try {
			Spannable hyperlinkText = new SpannableString(text);
			hyperlinkText.setSpan(new UnderlineSpan(), 0,
					hyperlinkText.length(), 0);
			view.setText(hyperlinkText);
		} catch (Exception e) {
			view.setText(text);
		}

		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(text.toString()));
				try {
					// With this flag the launched activity is cleared from the task when the task
					// is reset.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					startActivity(intent);
				} catch (SecurityException e) {
					ResultHandler.handleLaunchFailure(MainActivity.this, intent, text.toString());
				} catch (ActivityNotFoundException e) {
					ResultHandler.handleLaunchFailure(MainActivity.this, intent, text.toString());
				}
			}
		});
	}

	/**
	 * Returns true and shows the stored item when ITEM_NUMBER is 0 or more; a missing extra reads
	 * as -1 and returns false so the caller scans instead.
	 */
	public boolean handleHistoryIntent(Intent intent) {
		final int itemNumber = intent.getIntExtra("ITEM_NUMBER", -1);
		if (itemNumber >= 0) {
			HistoryItem historyItem = historyManager.buildHistoryItem(itemNumber);
			showResult(historyItem.getResult(),
					ResultHandlerFactory.makeResultHandler(this, historyItem.getResult()),
					null);
			// Removing the extra stops the same intent from showing the history item again if it
			// is handled a second time.
			intent.removeExtra("ITEM_NUMBER");
			fromHistory = false;
			return true;
		}
		return false;
	}

	/**
	 * Row1 slots become INVISIBLE so they keep their space, while row2 is removed from the layout
	 * with GONE until findHiddenImageView reveals it.
	 */
	public void hideResultButtons(ViewGroup row1, ViewGroup row2) {
		
		int number_of_buttons;
		
		if(largeLayout != null)
			number_of_buttons = 7;
		else 
			number_of_buttons = 4;
		
		for (int x = 0; x < number_of_buttons; x++) {
			// Make all of the buttons in the first row invisible
			ImageView current_button = (ImageView) row1.getChildAt(x);
			current_button.setVisibility(View.INVISIBLE);
		}

		for (int x = 0; x < number_of_buttons; x++) {
			// Make all of the buttons in the second row invisible
			row2.setVisibility(View.GONE);
			ImageView current_button = (ImageView) row2.getChildAt(x);
			current_button.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Hands the fixed text to IntentIntegrator.shareText; the view argument is not read.
	 */
	public void encodeBarcode(View view) {
		new IntentIntegrator(this).shareText("Test Barcode");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Returns null for request codes that did not come from IntentIntegrator, so such results
		// are ignored here.
		IntentResult result = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, intent);

		if (result != null) {
			// A cancelled scan with no contents closes the activity rather than leaving an empty
			// result screen.
			if (result.getContents() == null && resultCode == RESULT_CANCELED) {
				finish();
			} else {
				// Falls back to 0 when the scanner did not send a timestamp.
				long timestamp = intent.getLongExtra("_BARCODE_TIMESTAMP", 0L);
				// The format name must match a BarcodeFormat constant exactly, since valueOf
				// throws on any other name.
				Result rawResult = new Result(result.getContents(),
						result.getRawBytes(), null,
						BarcodeFormat.valueOf(result.getFormatName()),
						timestamp);

				// Metadata extras are keyed by the enum constant name, except error correction,
				// which uses its own key; each one is added only when present.
				final String issueNumber = intent
						.getStringExtra(ResultMetadataType.ISSUE_NUMBER.toString());
				if (issueNumber != null) {
					rawResult.putMetadata(ResultMetadataType.ISSUE_NUMBER, issueNumber);
				}

				final String suggestedPrice = intent
						.getStringExtra(ResultMetadataType.SUGGESTED_PRICE
								.toString());
				if (suggestedPrice != null) {
					rawResult.putMetadata(ResultMetadataType.SUGGESTED_PRICE, suggestedPrice);
				}

				final String errorCorrectionLevel = intent
						.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
				if (errorCorrectionLevel != null) {
					rawResult.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL,
							errorCorrectionLevel);
				}

				final String possibleCountry = intent
						.getStringExtra(ResultMetadataType.POSSIBLE_COUNTRY
								.toString());
				if (possibleCountry != null) {
					rawResult.putMetadata(ResultMetadataType.POSSIBLE_COUNTRY, possibleCountry);
				}

				ResultHandler resultHandler = ResultHandlerFactory
						.makeResultHandler(this, rawResult);
				Bitmap barcode = intent
						.getParcelableExtra("_BARCODE_BITMAP");

				// A stored lastBitmap overrides the bitmap extra: it is copied into an immutable
				// ARGB_4444 bitmap, then recycled and cleared so it is used for one result only.
				if (lastBitmap != null && !lastBitmap.isRecycled()) {
					barcode = lastBitmap.copy(Bitmap.Config.ARGB_4444, false);
					lastBitmap.recycle();
					lastBitmap = null;
				}

				showResult(rawResult, resultHandler, barcode);
			}
		}
	}

	/**
	 * Outside history mode, Back starts a new scan instead of leaving the activity.
	 */
	@Override
	public void onBackPressed() {
		if (!fromHistory) {
			scanBarcode();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Order matters: the layout must be set before the findViewById calls, and historyManager must
	 * exist before handleHistoryIntent or showResult uses it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ad settings are set up once per process; later activities skip this call.
		if(!AdsSettings.instance.initialized)
			AdsSettings.instance.init(getApplicationContext());

		setContentView(R.layout.activity_scan_result);
		largeLayout = findViewById(R.id.layout_large);

		historyManager = new HistoryManager(this);
		historyManager.initialize();

		resultContainer = findViewById(R.id.result_container);
		
		extrasHelper = ExtrasLoader.load(this, false);

		if (!handleHistoryIntent(getIntent())) {
			scanBarcode();
		} else
			fromHistory = true;

		getSupportActionBar().setTitle("Scan");
		
		adController = new AdController(findViewById(R.id.ad), this);
		adController.loadBanner();
		adController.loadInterstitial(getString(R.string.key_interstetial));
	}

	/**
	 * Same dispatch as onCreate, for intents delivered to an activity that is already running.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (!handleHistoryIntent(intent)) {
			scanBarcode();
		} else
			fromHistory = true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Assumes onCreate has set extrasHelper; the menu handling and its return value come from
		// its delegate.
		return extrasHelper.menuDelegate.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Recycles any pending bitmap, so a later onActivityResult falls back to the bitmap extra
		// carried by the intent.
		if (lastBitmap != null) {
			lastBitmap.recycle();
			lastBitmap = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Starts the external scanner; its answer comes back through onActivityResult.
	 */
	public void scanBarcode() {
		new IntentIntegrator(this).initiateScan();
	}
}
