/*
 * Writes and reads plain text on the system ClipboardManager, each call fetching the service from
 * the given context.
 */
package UtilitiesPackage;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Plain text on the system clipboard.
 */
public class Clipboard {

    public static void setClip(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip carries the label "text"; getClip reads only the item content back.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Never null: an empty or non-text clip gives "".
     */
    public static String getClip(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0)
            return "";
        // Only the first item counts; coerceToText gives its text, or a text form of it.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }
}
