// Stand-in for the font library's load callback.
package fonts;

import android.graphics.Typeface;

/**
 * Receives a font once it has loaded.
 */
public interface FontCallback {
    void onLoaded(Typeface typeface);
}
