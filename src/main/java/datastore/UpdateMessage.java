package datastore;

import functions.Invokable2;
import jobs.PendingResult;

/**
 * One update on its way to the writer: the transform, and the ack that answers the caller. The
 * ack's context is the one the transform runs in.
 */
public final class UpdateMessage {
    public final Invokable2 transform;
    /**
     * Its context also carries this store's guard against nested updates of the same store.
     */
    public final PendingResult ack;

    public UpdateMessage(Invokable2 transform, PendingResult ack) {
        this.transform = transform;
        this.ack = ack;
    }
}
