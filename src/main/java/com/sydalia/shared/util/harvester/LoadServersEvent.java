/*
 * Handles a notify-only sync event by waking, through MsgHandler, every harvester queue registered
 * under commMsg, and rethrows any failure as InfraException with code 1000934.
 */
package com.sydalia.shared.util.harvester;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.DataProvider.DstRequestNotifyOnly;
import com.sydalia.shared.util.sync.SyncComm.DstMsgHandlerNotifyOnly;

public class LoadServersEvent extends DstMsgHandlerNotifyOnly
{    
	/**
	 * Starts null; whatever value this field holds when an event arrives is the key used for the
	 * wake-up.
	 */
	protected String commMsg = null;

    @Override
	public void handleEvent(DstRequestNotifyOnly data) throws PssInternalException
    {
        try
		{
        	MsgHandler.wakeHarvester( commMsg );
		}
		catch (Exception e)
		{
			throw new InfraException(e, "1000934");
		}
    }
}
