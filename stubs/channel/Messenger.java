// Stand-in for the UI framework's binary messenger (the host implements it).
package channel;

import java.nio.ByteBuffer;

/**
 * Carries encoded messages to the host under a channel name.
 */
public interface Messenger {
    void send(String channel, ByteBuffer message);
}
