package util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Loads a drawable resource as a fresh mutable copy, so callers can tint it alone. An id of -1 or
 * 0 (attribute not set) gives null.
 */
public class DrawableLoader {
    public static Drawable getDrawable(Context context, int id) {
        if (id == -1 || id == 0)
            return null;

        Drawable drawable = AppCompatResources.getDrawable(context, id);
        return drawable == null ? null : drawable.mutate();
    }
}
