// Stand-in for the UI framework's event channel description.
package shared;

import channel.Encoder;
import channel.Messenger;

/**
 * Where a stream's events go: the messenger, the channel's name and its codec.
 */
public final class ChannelInfo {
    public final Messenger messenger;
    public final String name;
    public final Encoder codec;

    public ChannelInfo(Messenger messenger, String name, Encoder codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }
}
