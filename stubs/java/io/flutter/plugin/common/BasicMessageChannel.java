/*
 * Stand-in for Flutter's BasicMessageChannel: typed messages on one named channel of a
 * messenger, encoded with the channel's codec.
 */
package io.flutter.plugin.common;

/**
 * An exception thrown by the handler reaches the sender here, whereas Flutter logs it and replies
 * null.
 */
public class BasicMessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<T> codec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void send(T message, Reply<T> callback) {
        messenger.send(name, codec.encodeMessage(message),
                callback == null ? null : bytes -> callback.reply(codec.decodeMessage(bytes)));
    }

    public void setMessageHandler(MessageHandler<T> handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, (bytes, reply) -> handler.onMessage(
                codec.decodeMessage(bytes), answer -> reply.reply(codec.encodeMessage(answer))));
    }

    public interface Reply<T> {
        void reply(T reply);
    }

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }
}
