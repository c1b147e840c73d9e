// Stand-in for the UI framework's message codec.
package channel;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A plain encoding: an Integer as four big-endian bytes, anything else as its UTF-8 text.
 */
public final class Encoder {
    public final ByteBuffer encode(Object value) {
        if (value instanceof Integer) {
            return (ByteBuffer) ByteBuffer.allocate(4).putInt(((Integer) value).intValue()).flip();
        }
        return ByteBuffer.wrap(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
    }
}
