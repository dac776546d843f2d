/*
 * Resolves resource names to identifiers inside the app's own package through
 * Resources.getIdentifier, with one fixed resource type per method, and maps an id back to its
 * entry name. getIdentifier yields 0 when nothing matches, which equals ID_NULL.
 * getDrawableOrMipmapId relies on that 0 to fall back from drawable to mipmap, and
 * getResourceEntryName turns lookup failures into null instead of an exception.
 */
package games.my.mrgs.notifications.internal.utils;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.AnyRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.StringRes;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class ResourcesUtils {

    private static final String TYPE_STRING = "string";
    private static final String TYPE_VIEW_ID = "id";
    private static final String TYPE_LAYOUT = "layout";
    private static final String TYPE_DRAWABLE = "drawable";
    private static final String TYPE_MIPMAP = "mipmap";

    /**
     * Returns 0 when the app package has no drawable with this name; the other single-type lookups
     * below behave the same for their types.
     */
    public static @DrawableRes int getDrawableId(@NonNull Context context, @NonNull String resName) {
        return context.getResources().getIdentifier(resName, TYPE_DRAWABLE, context.getPackageName());
    }

    public static @LayoutRes int getLayoutId(@NonNull Context context, @NonNull String resName) {
        return context.getResources().getIdentifier(resName, TYPE_LAYOUT, context.getPackageName());
    }

    public static int getMipmapId(@NonNull Context context, @NonNull String resName) {
        return context.getResources().getIdentifier(resName, TYPE_MIPMAP, context.getPackageName());
    }

    public static @StringRes int getStringId(@NonNull Context context, @NonNull String resName) {
        return context.getResources().getIdentifier(resName, TYPE_STRING, context.getPackageName());
    }

    public static @IdRes int getViewId(@NonNull Context context, @NonNull String resName) {
        return context.getResources().getIdentifier(resName, TYPE_VIEW_ID, context.getPackageName());
    }

    /**
     * Drawables take precedence: a name present in both folders yields the drawable id, a name
     * found only under mipmap yields the mipmap id after the first lookup returns 0, and 0 means
     * neither exists.
     */
    public static int getDrawableOrMipmapId(@NonNull Context context, @NonNull String resName) {
        Resources resources = context.getResources();
        int drawableId = resources.getIdentifier(resName, TYPE_DRAWABLE, context.getPackageName());
        if (drawableId == 0) {
            drawableId = resources.getIdentifier(resName, TYPE_MIPMAP, context.getPackageName());
        }
        return drawableId;
    }

    /**
     * The same zero that getIdentifier reports for a missing resource, so lookup results can be
     * compared against it.
     */
    public static final @AnyRes int ID_NULL = 0;

    /**
     * Returns null for ID_NULL and for any id that is not defined, because
     * Resources.NotFoundException is swallowed rather than propagated.
     */
    public static @Nullable String getResourceEntryName(@NonNull Context context, @AnyRes int resId) {
        Resources resources = context.getResources();
        String entryName = null;
        try {
            entryName = resources.getResourceEntryName(resId);
        } catch (Resources.NotFoundException ignored) {
            // ignore
        }
        return entryName;
    }

    private ResourcesUtils() {
    }
}
