// Stand-in for the UI framework's activity-result listener.
package channel;

import android.content.Intent;

/**
 * Receives activity results; true means handled.
 */
public interface ResultListener {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
