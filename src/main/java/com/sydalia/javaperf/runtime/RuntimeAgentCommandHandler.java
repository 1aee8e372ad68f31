package com.sydalia.javaperf.runtime;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * An entity that may handle {@link RuntimeAgentCommand}s received over a socket
 * connection.
 * @see RuntimeAgentCommand
 */
public interface RuntimeAgentCommandHandler {

    /**
     * Process the {@link RuntimeAgentCommand} resulting from the passed input
     * stream. The method will also access the output stream, for the response
     * to be streamed out.
     *
     * @param in
     *            connection's input stream
     * @param out
     *            connection's output stream
     */
    public void handleCommand(ObjectInputStream in, ObjectOutputStream out);
}
