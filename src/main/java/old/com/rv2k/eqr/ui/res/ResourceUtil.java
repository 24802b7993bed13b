/*
 * Looks up resource ids by name and type in the context's own package through
 * Resources.getIdentifier, and inflates layouts found the same way.
 */
package old.com.rv2k.eqr.ui.res;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Resolves resources by name in the context's own package.
 */
public final class ResourceUtil {
    public static View inflateLayout(Context context, String name) {
        // Inflated with a null root, so the returned view is the layout's root with no parent
        // attached.
        return LayoutInflater.from(context).inflate(getIdentifier(context, name, "layout"), null);
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // getIdentifier returns 0 for a name that has no match.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
