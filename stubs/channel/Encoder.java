// Stand-in for the UI framework's message codec.
package channel;

import java.nio.ByteBuffer;

/**
 * A plain encoding of the one kind of value sent: an Integer as four big-endian bytes.
 */
public final class Encoder {
    public final ByteBuffer encode(Object value) {
        return (ByteBuffer) ByteBuffer.allocate(4).putInt(((Integer) value).intValue()).flip();
    }
}
