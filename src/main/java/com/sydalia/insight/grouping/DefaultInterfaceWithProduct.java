/*
 * Default product hook for grouping. It supplies no logger, decides whether grouping is enabled by
 * pinging PW/FP through the communication layer, and ignores run results.
 */
package com.sydalia.insight.grouping;

import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.logger.Logger;

public class DefaultInterfaceWithProduct implements InterfaceWithProduct
{
    /**
     * Always returns null, so anything that logs through this hook has to cope with a missing
     * logger.
     */
    public Logger getLogger()
    {
        return null;
    }


    /**
     * Grouping counts as enabled only when the round trip finishes without an exception. A connect
     * failure, another communication failure or any other exception each logs at fine level and
     * returns false. The logger comes from GroupingSettings.product and may be null, so every log
     * call is guarded.
     */
    public boolean isGroupingEnabled()
    {
        Logger logger = GroupingSettings.product.getLogger();

        try
        {
            // The request carries no payload, and the reply is never read; only whether
            // sendAndReceive returns normally matters.
            ClientData cd = new ClientData(null, null);
            ClientRequestor cr = new ClientRequestor("in-ping-pong", "/product_n_code/PW/FP");    // check that PW/FP wants to hear from us
            cd = cr.sendAndReceive(cd);
        } catch (CommunicationConnectException e)
        {
            // PW/FP no response, grouping is disabled
            if (logger != null)
                logger.fine("-1","PW/FP is not responding, grouping is disabled", null);
            return false;
        } catch (CommunicationException e)
        {
            // PW/FP no response, grouping is disabled
            if (logger != null)
                logger.fine("-1","PW/FP is not responding, grouping is disabled", null);
            return false;
        } catch (Exception e)
        {
            // little problem
            if (logger != null)
                logger.fine("-1","Unextected Exception while communicating to PW/FP, grouping is disabled", null);
            return false;
        }
        // PW/FP is alive, grouping is enabled.
        if (logger != null)
            logger.fine("-1","Communication to PW/FP successful, grouping is enabled", null);
        return true;
    }


    public void reportRunResults(String srcTable, String dstTable, boolean rc, Exception caughtExc)
    {
        // do nothing by default
    }
}
