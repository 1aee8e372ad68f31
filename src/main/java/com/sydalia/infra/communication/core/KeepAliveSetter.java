package com.sydalia.infra.communication.core;

import com.sydalia.infra.communication.CommunicationLogger;

import java.net.Socket;

/**
 * Sets the keep alive flag for a socket by calling to socket.setKeepAlive(true)
 */
public class KeepAliveSetter {
    /**
     * Any Throwable from setKeepAlive is only logged at fine level, so the socket is still used
     * without keep-alive.
     */
    public static void setKeepAlive(Socket s, String product) {
        try {
            s.setKeepAlive(true);
        } catch (Throwable e) {
            new CommunicationLogger(product).logFine(e.toString());
        }
    }
}
