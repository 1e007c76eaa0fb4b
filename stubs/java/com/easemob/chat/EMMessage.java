// Stand-in for the Easemob chat SDK: one chat message. The stand-in has one-to-one text messages
// only.
package com.easemob.chat;

public class EMMessage {

    public enum Type {
        TXT
    }

    public enum ChatType {
        Chat,
        GroupChat
    }

    public enum Direct {
        SEND,
        RECEIVE
    }

    private static int lastId;

    private final String msgId;
    private final String from;
    private final String to;
    private final MessageBody body;
    private final long msgTime = System.currentTimeMillis();
    public final Direct direct;

    private EMMessage(String from, String to, MessageBody body, Direct direct) {
        synchronized (EMMessage.class) {
            lastId++;
            this.msgId = "msg" + msgTime + "-" + lastId;
        }
        this.from = from;
        this.to = to;
        this.body = body;
        this.direct = direct;
    }

    /** A text message from the signed-in user to the given user. */
    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(EMChatManager.getInstance().getCurrentUser(), to,
                new TextMessageBody(content), Direct.SEND);
    }

    /**
     * A text message from the given user to the signed-in user, as the chat server would deliver
     * it; hand it to EMChatManager.receiveMessage (stand-in helper for tests).
     */
    public static EMMessage createTxtReceiveMessage(String content, String from) {
        return new EMMessage(from, EMChatManager.getInstance().getCurrentUser(),
                new TextMessageBody(content), Direct.RECEIVE);
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public Type getType() {
        return Type.TXT;
    }

    public ChatType getChatType() {
        return ChatType.Chat;
    }

    public MessageBody getBody() {
        return body;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
