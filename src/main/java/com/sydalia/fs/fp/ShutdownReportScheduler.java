package com.sydalia.fs.fp;

import com.sydalia.fs.scheduler.RunReportScheduler;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Timestamp;

/**
 * Server class that stops the Foresight report scheduler and shuts the
 * service down.
 */
public class ShutdownReportScheduler implements ServerClassInterface{

    private static Logger logger =
        LogService.loadLoggerUniqueComponent("com.sydalia.fs", "FS", "FP", null);


    /**
     * Stops the report scheduler and the server listeners, releases the
     * connection pools and terminates the virtual machine.
     *
     * @param myData       the server class input data (not used)
     */

    public void serverClassFunction(
        ServerClassDataInterface myData) throws Exception {
        try {
            logger.info
                ( "2510041"
                , "Stopping Foresight Report Scheduler."
                , null
                );
            // The scheduler is stopped first so no new report run starts while the listeners and
            // pools shut down.
            RunReportScheduler.getInstance().stopScheduler();

            // Stop listeners and stop processing existing incoming requests.
            PreciseServer ps = new PreciseServer("FS");
            // attach binds this object to the running "FS" server before its listeners can be
            // stopped.
            ps.attach();
            ps.stopListeners();

            // Release connections in the pool.
            logger.info
                ( "2510045"
                , "Releasing the connection Pools."
                , null
                );
            // Pooled connections are released before exit, after which no database work can run.
            ConnectionManager.getInstance().release();

            Timestamp sysdate = new Timestamp(new java.util.Date().getTime());
            System.out.println("service stopped ... " + sysdate);

            //terminate virtual machine
            System.exit(-1);
        } finally {
            // The JVM exits with status -1 even if any step above throws, so a failed shutdown
            // step still ends the process.
            System.exit(-1);
        }

    }
}
