/*
 * Bridges the messenger listener to a handle method; onMessage is final, so subclasses implement
 * only handle.
 */
package daltarex.pages.live;

import ycl.socket.MessengerBase;
import ycl.socket.msg.SocketMessage;

public abstract class MessageHandler<T extends SocketMessage> implements MessengerBase.MessageListener<T> {
    @Override
    public final void onMessage(MessengerBase sender, T message) {
        handle(sender, message);
    }

    protected abstract void handle(MessengerBase sender, T message);
}
