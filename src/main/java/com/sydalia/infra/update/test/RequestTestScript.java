/*
 * Echo service for "in-test-action-item-new-api" that copies everything from the caller's input
 * stream to its output stream. Both close-on-end flags are cleared, so the copy leaves closing
 * either stream to whoever owns it.
 */
package com.sydalia.infra.update.test;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.streams.EnhancedInputStream;

public class RequestTestScript implements ServerClassInterface
{
	public final static String SERVICE_ID = "in-test-action-item-new-api";

	public void serverClassFunction(ServerClassDataInterface a_data) throws Exception
	{
		EnhancedInputStream inputStream = new EnhancedInputStream(a_data.getInputStream());
		inputStream.setCloseInputOnEnd(false);
		inputStream.setCloseOutputOnEnd(false);
		inputStream.copyTo(a_data.getOutputStream());		
	}
}
