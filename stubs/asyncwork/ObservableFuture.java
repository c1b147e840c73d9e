// Stand-in for Guava's ListenableFuture.
package asyncwork;

import java.util.concurrent.Future;

/**
 * A future whose outcome another future can take over.
 */
public interface ObservableFuture extends Future {
}
