/*
 * Lifecycle callbacks that act only when an activity resumes. Resuming the activity held in
 * binding calls plugin.handleResume. Every other callback only null-checks its arguments.
 */
package norvolix;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import binding.ActivityHolder;
import runtime.NullChecks;

public final class ActivityLifecycleObserver implements Application.ActivityLifecycleCallbacks {
    public final ActivityHolder binding;
    public final PeripheralPlugin plugin;

    public ActivityLifecycleObserver(ActivityHolder activityHolder, PeripheralPlugin peripheralPlugin) {
        this.binding = activityHolder;
        this.plugin = peripheralPlugin;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        // Only the argument check runs; creation needs no handling here.
        NullChecks.checkParameter(activity, "activity");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityDestroyed(Activity activity) {
        NullChecks.checkParameter(activity, "activity");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityPaused(Activity activity) {
        NullChecks.checkParameter(activity, "activity");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityResumed(Activity activity) {
        NullChecks.checkParameter(activity, "activity");
        // binding.activity is read each time, so it always compares against the currently held
        // activity. Other activities in the app, or a null held activity, cause nothing.
        if (activity.equals(this.binding.activity)) {
            this.plugin.handleResume();
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        NullChecks.checkParameter(activity, "activity");
        // Both arguments are checked, but no state is saved.
        NullChecks.checkParameter(bundle, "outState");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStarted(Activity activity) {
        NullChecks.checkParameter(activity, "activity");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStopped(Activity activity) {
        NullChecks.checkParameter(activity, "activity");
    }
}
