// Stand-in for WorkManager's ListenableWorker (androidx is not served here).
package androidx.work;

import workresults.RetryResult;

/**
 * Base of the workers; only the outcome type is used.
 */
public abstract class ListenableWorker {

    /**
     * What a worker's run ended in. Two results of the same kind are equal, as WorkManager's are.
     */
    public static class Result {
        public final String kind;

        public Result(String kind) {
            this.kind = kind;
        }

        /**
         * Holds no output data, unlike WorkManager's success(), which carries an empty Data.
         */
        public static Result success() {
            return new Result("SUCCESS");
        }

        public static Result retry() {
            return new RetryResult();
        }

        public static Result failure() {
            return new Result("FAILURE");
        }

        @Override
        public boolean equals(Object other) {
            return (other instanceof Result) && this.kind.equals(((Result) other).kind);
        }

        @Override
        public int hashCode() {
            return this.kind.hashCode();
        }

        @Override
        public String toString() {
            // Gives the bare kind, unlike WorkManager, whose toString also shows the output data.
            return this.kind;
        }
    }
}
