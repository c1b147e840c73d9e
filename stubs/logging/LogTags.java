// Stand-in for WorkManager's log tags.
package logging;

/**
 * The log tag of the constraint-tracking worker.
 */
public final class LogTags {
    public static final String TAG = "ConstraintTrkngWrkr";
}
