/*
 * Starts this product's server-class listeners on a new thread. That thread belongs to a logging
 * thread group named by the Oracle listener constant. main creates the group and thread; run
 * builds the server for the product code and starts its listeners.
 */
package com.sydalia.oracle.shared;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;

/***
 * The Listener starts the server class listeners of this product
 * in its own logging thread group.
 */

public final class Listener extends Thread {

    public static void main(String args[]) {
        ThreadGroup pssThreadGroup = 
                new LogThreadGroupExtension(InspectConstants.ORACLE_LISTENER_PRODUCT);
        Thread thread = new Thread(pssThreadGroup, new Listener());
        thread.start();
    }

    @Override
    public void run() {
        try {
            PreciseServer server = new PreciseServer(InspectConstants.ORACLE_PRODUCT_CODE);
            System.out.println("Listener - starting");
            server.startListeners();
        }
        catch (Exception e) {
          // Any startup failure is rethrown unchecked, which ends the listener thread.
          throw new PssInspectRunTimeException("Listener:main - ERROR can not start listener.", e);
        }

    }

}
