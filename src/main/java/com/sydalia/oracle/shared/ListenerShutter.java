/*
 * Handles a server-class request by attaching to the running server for the Oracle product code
 * and stopping its listeners. It then writes a fixed confirmation text to the caller's output
 * stream.
 */
package com.sydalia.oracle.shared;

import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

/***
 * Shutdown for server classes listener
 */
public final class ListenerShutter
implements ServerClassInterface
{
    public void serverClassFunction(ServerClassDataInterface data) throws Exception
    {
        System.out.println("ListenerShutter - starting.");
        PreciseServer another = new PreciseServer(InspectConstants.ORACLE_PRODUCT_CODE);
        another.attach();
        another.stopListeners();
        String msg = "Listener was shutdown.";
        // getBytes with no argument uses the platform default charset.
        byte[] bytes = msg.getBytes();
        data.getOutputStream().write(bytes, 0, bytes.length);
        System.out.println("ListenerShutter - done.");

    }
}
