/*
 * Serves a request by reading and discarding its whole input, rebuilding the shared singletons,
 * and then writing a progress marker with a final count of 100 of 100.
 */
package com.sydalia.insight.loading.fwr2;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.streams.EnhancedInputStream;

import java.io.PrintStream;

/**
 * This server side class reloads the singletons.
 *
 */
public class ReloadSingletons implements ServerClassInterface
{
    public void serverClassFunction(ServerClassDataInterface aDataObject) throws Exception
    {
        // drain the whole input before working
        EnhancedInputStream fin = new EnhancedInputStream(aDataObject.getInputStream());
        fin.copyToNull();

        // If the reload throws, no progress lines are written.
        Fwr2Singletons.reloadSingletons(true);

        PrintStream out = new PrintStream(aDataObject.getOutputStream());
        out.println("+PROGRESS");
        out.println("+100 100");
    }
}
