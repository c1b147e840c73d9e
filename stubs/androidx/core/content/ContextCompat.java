// Stand-in for androidx.core's ContextCompat (androidx is not served here).
package androidx.core.content;

import android.content.Context;

/**
 * Compatibility helpers over Context.
 */
public final class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
