// Stand-in for the UI framework's activity binding (the host is not on these machines).
package binding;

import android.app.Activity;
import android.content.Intent;

import channel.ResultListener;

import java.util.ArrayList;

/**
 * The activity a plugin is attached to. The host hands each activity result to the registered
 * listeners until one of them handles it.
 */
public final class ActivityHolder {
    public final Activity activity;
    public final ArrayList listeners = new ArrayList();

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }

    /**
     * A listener added twice is held twice, unlike the UI framework's binding, which keeps a set.
     */
    public final void addActivityResultListener(ResultListener listener) {
        this.listeners.add(listener);
    }

    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Object listener : new ArrayList(this.listeners)) {
            // Stops at the first true, unlike the UI framework's binding, which offers every
            // listener the result.
            if (((ResultListener) listener).onActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }
}
