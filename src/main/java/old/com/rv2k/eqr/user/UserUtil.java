/*
 * Reads one string from private shared preferences.
 */
package old.com.rv2k.eqr.user;

import android.content.Context;

/**
 * Stand-in for the app's sign-in, a service that is not rebuilt here. Sign-in keeps the signed-in
 * user's key in the "user_info" preferences; nothing in this library writes it.
 */
public final class UserUtil {
    /**
     * The key of the signed-in user, or "" when nobody is signed in.
     */
    public static String getUserKey(Context context) {
        // Each call reads the preferences afresh, so a key changed between calls is seen at once,
        // which the adapter test relies on to switch users.
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("user_key", "");
    }
}
