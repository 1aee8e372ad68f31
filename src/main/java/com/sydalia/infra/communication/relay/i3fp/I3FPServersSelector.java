/*
 * Starts relay threads toward servers listed in the database, in a new background thread on every
 * call of invoke, with no main-JVM check. run polls every 15 seconds until the agent checked in
 * isReady answers, then runs doWork once; any exception from it is logged as severe. doWork needs
 * the PMDB manager to be ready. It runs the GetRelayServers query from in_communication_relay.xml
 * with no parameters and starts one I3FPRelay per returned row, using that row's NAME and PORT.
 */
package com.sydalia.infra.communication.relay.i3fp;

import com.sydalia.infra.communication.relay.RelayLogger;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Hashtable;
import java.util.Iterator;

import org.jdom.Element;

public class I3FPServersSelector implements Runnable
{
    public static void invoke()
    {
        new Thread(new I3FPServersSelector(), "RelaySelector").start();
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
            RelayLogger.severe(1000050, null, e);

        }

    }

    private Element getServers() throws PssInternalException
    {
        Hashtable<String, String> parms = new Hashtable<String, String>();
        Element response = null;
        try
        {
            response = I3DbQuery.runAndCheck("GetRelayServers", "in_communication_relay.xml", parms);
        }
        catch (PssInternalException e)
        {
            // Query failures reach run wrapped in an InfraException with a fixed message, and are
            // logged there.
            throw new InfraException(e, "error query relay server from DB");
        }
        return response;
    }

    public void doWork() throws PssInternalException
    {
        if (!PmdbManager.getInstance().isReady())
        {
            return;
        }
        Element servers = getServers();
        int started = 0;
        // A response without a rowset child makes the next line throw, which run logs; an empty
        // rowset starts nothing and logs nothing.
        Element rowset = servers.getChild("rowset");
        for (Iterator<?> i = rowset.getChildren("row").iterator(); i.hasNext();)
        {
            // The count rises before the port is parsed. A non-numeric PORT such as "abc" throws
            // NumberFormatException, which ends the loop, so later rows get no relay and no count
            // is logged.
            started++;
            Element row = (Element) i.next();
            String name = row.getChildText("NAME");
            String port = row.getChildText("PORT");
            new I3FPRelay(name, Integer.parseInt(port)).start();
        }// for

        if (started > 0)
        {
            RelayLogger.info(1000051, new Object[] { new Integer(started) });
        }
    }// doWork

    private void waitForI3FP()
    {
        while (!isReady())
        {
            try
            {
                Thread.sleep(15000);
            }
            catch (Exception e)
            {}
        }
    }

    private boolean isReady()
    {
        CommunicationVerifier ver = new CommunicationVerifier();
        if (!ver.isAgentUp("/product_n_code/IN/FP"))
        {
            return false;
        }

        return true;
    }
}
