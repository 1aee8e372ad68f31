/*
 * Starts relay threads toward proxies, and only from the main JVM. invoke launches a background
 * thread; its run polls CommunicationVerifier every 15 seconds until the agent checked in I3FPIsUp
 * answers, then calls doWork once. doWork needs the PMDB manager to be ready. It then starts an
 * I3FPRelay for each loaded proxy flagged to relay to main, other than the main proxy, and logs
 * the count. Exceptions from doWork are dropped in run.
 */
package com.sydalia.infra.communication.relay.i3fp;

import com.sydalia.infra.communication.relay.RelayLogger;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.exception.PssInternalException;

public class I3FPProxiesSelector implements Runnable
{
    public static void invoke() throws PssInternalException
    {
        if (MainThread.isMainJvm())
        {
            new Thread(new I3FPProxiesSelector(), "RelaySelector").start();
        }
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
        // Wait for i3FP to be ready to go
        waitForI3FP();

        try
        {
            doWork();
        }
        catch (Exception e)
        {
            // Its not critical to continue if any of these servers doesn't work
        }
    }

    public void doWork() throws PssInternalException
    {

        // A manager that is not ready means a silent return with no relays started; run does not
        // call doWork again, so nothing retries.
        if (!PmdbManager.getInstance().isReady())
        {
            return;
        }
        MainThread.setMainThread(true);
        int started = 0;

        for (DbProxy dbProxy : DbProxies.loadAll(false))
        {
            if (dbProxy.getRelayToMain() && !dbProxy.getAlias().equals(
                    RegisteredProductInfrastructure.TYPE_MAIN.getProxy().getAlias()))
            {
                started++;
                // Each I3FPRelay constructor stores itself under its full name in a static table,
                // so I3FPRelay.stopServer can later stop it by that name; a second relay with the
                // same name replaces the first there.
                new I3FPRelay(dbProxy.getFullName(), dbProxy.getPort()).start();
            }
        }// for

        if (started > 0)
        {
            RelayLogger.info(1000051, new Object[] { new Integer(started) });
        }
    }// doWork

    private void waitForI3FP()
    {
        // An interrupt is ignored, so the loop ends only when the agent reports up.
        while (!I3FPIsUp())
        {
            try
            {
                Thread.sleep(15000);
            }
            catch (Exception e)
            {}
        }
    }

    private boolean I3FPIsUp()
    {

        CommunicationVerifier ver = new CommunicationVerifier();
        boolean up = ver.isAgentUp("/product_n_code/IN/FP");
        return (up);
    }
}
