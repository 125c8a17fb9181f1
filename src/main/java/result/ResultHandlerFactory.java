/*
 * Builds a result handler for a decoded barcode. It parses the raw ZXing result with ResultParser
 * and hands the activity, the parsed form and the raw result to one ResultHandler.
 */
package result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

public final class ResultHandlerFactory {

    public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
        return new ResultHandler(activity, ResultParser.parseResult(rawResult), rawResult);
    }
}
