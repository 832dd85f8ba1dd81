package com.zaldemex.iautolinkpro.websocket;

/**
 * A websocket client connection. Every ConnectionHandler callback arrives on the main looper.
 */
public interface WebSocket {

    public void connect(String uri, ConnectionHandler connectionHandler) throws WebSocketException;

    public boolean isConnected();

    public void sendTextMessage(String payload);

    public void sendBinaryMessage(byte[] payload);

    public interface ConnectionHandler {
        public void onOpen();
        public void onClose(int code, String reason);
        public void onTextMessage(String payload);
        /**
         * Raw UTF-8 of a text frame. Not delivered by WebSocketConnection: text frames arrive
         * through onTextMessage.
         */
        public void onRawTextMessage(byte[] payload);
        public void onBinaryMessage(byte[] payload);
    }
}
