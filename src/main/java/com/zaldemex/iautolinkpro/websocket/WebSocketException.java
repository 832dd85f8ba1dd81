/*
 * Checked exception that carries only a message; connect throws it when the URI does not parse.
 */
package com.zaldemex.iautolinkpro.websocket;

public class WebSocketException extends Exception {

    private static final long serialVersionUID = 1L;

    public WebSocketException(String message) {
        super(message);
    }
}
