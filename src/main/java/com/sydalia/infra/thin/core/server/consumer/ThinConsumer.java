/*
 * Fetches one package of thin server data, either from the local queue or by a request to a remote
 * server. getDataInSslJvm waits on ThinServerQueue until data arrives or the timeout passes.
 * sendRequestForData sends the timeout plus the keys drained from ThinActiveInstances, then reads
 * a one-byte code that selects no data, an old package or a new package.
 */
package com.sydalia.infra.thin.core.server.consumer;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.thin.core.server.InterfaceThinServerData;
import com.sydalia.infra.thin.core.server.ThinPackageNew;
import com.sydalia.infra.thin.core.server.ThinPackageOld;
import com.sydalia.infra.thin.core.server.ThinServerQueue;
import com.sydalia.infra.thin.core.server.security.AuditLog;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.EnhancedTime;

import java.io.InputStream;
import java.util.LinkedList;

public class ThinConsumer
	{

	public ThinConsumer()
		{
		}

	/**
	 * Returns null when there is no queue (after a 5 second pause) or when the timeout runs out;
	 * for a returned package, its time spent in the queue is reported to AuditLog.
	 */
	public InterfaceThinServerData getDataInSslJvm(int timeoutMilliseconds, LinkedList<String> handledKeys)
					throws PssInternalException
		{
		long endTime = System.currentTimeMillis() + timeoutMilliseconds;

		ThinServerQueue queue = ThinServerQueue.getInstance();
		if (queue == null)
			{
			EnhancedTime.sleep(5000);
			return null;
			}

		for (;;)
			{
			InterfaceThinServerData data = queue.get(handledKeys);
			// handledKeys is passed only to the first get call, and every later iteration passes
			// null.
			handledKeys = null;
			if (data != null)
				{
				long queueTime = data.getQueueTime();
				long total = System.currentTimeMillis() - queueTime;
				AuditLog.getInstance().reportConsume(total);
				return data;
				}

			if (System.currentTimeMillis() >= endTime)
				{
				return null;
				}

			// Waits only for the time left, so a 10000 ms timeout after 3000 ms of looping waits
			// at most about 7000 ms.
			long currentTimeout = endTime - System.currentTimeMillis();
			queue.waitForAdd(currentTimeout);
			}
		}

	public InterfaceThinServerData sendRequestForData(int timeoutMilliseconds, DbServer dbServer) throws PssInternalException
		{
		try
			{
			return sendRequestForDataWorker(timeoutMilliseconds, dbServer);
			}
		catch (Exception e)
			{
			// Connect errors pause 5 seconds before the rethrow, which slows a caller that retries
			// in a loop.
			if (CommunicationConnectException.isConnectError(e))
				{
				EnhancedTime.sleep(5000);
				}
			throw new InfraException(e, "consume failed");
			}
		}

	private InterfaceThinServerData sendRequestForDataWorker(int timeoutMilliseconds, DbServer dbServer) throws Exception
		{
		String alias = "/server_id/" + dbServer.getId();
		ClientRequestor requestor = new ClientRequestor("in-thin-consume", alias);

		// The body is the timeout in decimal followed directly by the handled keys, each preceded
		// by a newline, for example "10000\nk1\nk2".
		String data = timeoutMilliseconds + ThinActiveInstances.getInstance().sendHandled();
		ClientData clientData = new ClientData(new EnhancedString(data).getInputStream());
		clientData = requestor.sendAndReceive(clientData);
		InputStream input = clientData.getReturnedInputStream();
		int code = input.read();
		switch (code)
			{
			case '0':
				return null;
			case '1':
					ThinPackageOld myPackage = new ThinPackageOld(input, null);
					return myPackage;
			case '2':
					ThinPackageNew myPackageNew = new ThinPackageNew (input, false, null);
					return myPackageNew;
			default:
				throw new InfraException(null, "invalid code " + code);
			}
		}

	}
