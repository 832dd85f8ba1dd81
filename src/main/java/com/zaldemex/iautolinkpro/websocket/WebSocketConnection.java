package com.zaldemex.iautolinkpro.websocket;

import android.os.Handler;
import android.os.Looper;

import com.zaldemex.iautolinkpro.util.Logger;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * One websocket connection at a time, carried by org.java_websocket's client. The client's events
 * are posted to the main looper and reach the handler only while that client is still the current
 * one, so a connection replaced by connect or torn down by failConnection reports nothing more.
 */
public class WebSocketConnection implements WebSocket {

    private static final String TAG = "WebSocketConnection";

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Client client;

    @Override
    public void connect(String uri, WebSocket.ConnectionHandler connectionHandler) throws WebSocketException {
        Client newClient;
        try {
            newClient = new Client(new URI(uri), connectionHandler);
        } catch (URISyntaxException e) {
            throw new WebSocketException("Invalid uri: " + uri);
        }
        Client oldClient;
        synchronized (this) {
            oldClient = client;
            client = newClient;
        }
        if (oldClient != null) {
            oldClient.closeConnection(1000, null);
        }
        newClient.connect();
    }

    /**
     * Closes the current connection at once, without a closing handshake, and calls its handler's
     * onClose on the calling thread. Does nothing when there is no connection.
     */
    public void failConnection(int code, String reason) {
        Client oldClient = detach(null);
        if (oldClient != null) {
            oldClient.closeConnection(code, reason);
            oldClient.connectionHandler.onClose(code, reason);
        }
    }

    @Override
    public synchronized boolean isConnected() {
        return client != null && client.isOpen();
    }

    @Override
    public synchronized void sendTextMessage(String payload) {
        if (isConnected()) {
            client.send(payload);
        }
    }

    @Override
    public synchronized void sendBinaryMessage(byte[] payload) {
        if (isConnected()) {
            client.send(payload);
        }
    }

    /**
     * Clears the current client if it is the given one (any one when null) and returns it, else
     * returns null.
     */
    private synchronized Client detach(Client expected) {
        Client current = client;
        if (expected != null && expected != current) {
            return null;
        }
        client = null;
        return current;
    }

    private synchronized boolean isCurrent(Client c) {
        return client == c;
    }

    private class Client extends WebSocketClient {

        private final WebSocket.ConnectionHandler connectionHandler;

        Client(URI uri, WebSocket.ConnectionHandler connectionHandler) {
            super(uri);
            this.connectionHandler = connectionHandler;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent(Client.this)) {
                        connectionHandler.onOpen();
                    }
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent(Client.this)) {
                        connectionHandler.onTextMessage(message);
                    }
                }
            });
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            final byte[] payload = new byte[bytes.remaining()];
            bytes.get(payload);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent(Client.this)) {
                        connectionHandler.onBinaryMessage(payload);
                    }
                }
            });
        }

        @Override
        public void onClose(final int code, final String reason, boolean remote) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (detach(Client.this) != null) {
                        connectionHandler.onClose(code, reason);
                    }
                }
            });
        }

        @Override
        public void onError(Exception ex) {
            Logger.getLogger().w(TAG, "Websocket error: " + getURI(), ex);
        }
    }
}
