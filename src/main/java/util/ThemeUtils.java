/*
 * Two stateless Android helpers: one reads a colour from the context's current theme, the other
 * renders a drawable resource into a new ARGB bitmap.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

public final class ThemeUtils {

    /** The colour that the context's theme gives the attribute. */
    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // Passing true makes resolveAttribute follow references to the final value. Its boolean
        // result is ignored, and data is read as a packed colour integer.
        return value.data;
    }

    /** Draws the drawable at its own size into a new bitmap. */
    public static Bitmap getBitmapFromDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // The bitmap takes the drawable's intrinsic width and height, so the picture comes out at
        // the drawable's natural pixel size for this context's density.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        // A drawable paints only within its bounds, so these must be set before draw. Here they
        // cover the whole bitmap.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
