package app.network.format;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Finds a resource id by its name; the class names the resource type (Drawable, String).
 * Returns 0 when there is no such resource.
 */
public class ResourceLookup {

    public static int getResourceId(String name, Class<?> type, Context context) {
        String defType = type == Drawable.class ? "drawable" : type.getSimpleName().toLowerCase();
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
}
