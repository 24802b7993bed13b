/*
 * Reads one boolean from a named private preferences file, returning defValue when the key is
 * absent.
 */
package old.com.rv2k.eqr.util;

import android.content.Context;

public final class PrefsUtil {
    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }
}
