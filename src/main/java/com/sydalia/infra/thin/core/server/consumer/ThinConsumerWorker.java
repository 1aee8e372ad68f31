/*
 * Runs one fetched package on a pool thread. It picks the new or old consumer interface from the
 * package, looks up the calling thread's worker for the package type, and calls its handle.
 * Whatever happens, the package key is recorded in ThinActiveInstances so that the next data
 * request reports it. Failures are wrapped and logged rather than thrown out of run.
 */
package com.sydalia.infra.thin.core.server.consumer;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.thin.ThinServerLogger;
import com.sydalia.infra.thin.core.server.InterfaceThinServerData;
import com.sydalia.infra.thin.core.server.ThinPackageNew;
import com.sydalia.infra.thin.core.server.ThinPackageOld;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.thin.InterfaceConsumerWorkerNew;
import com.sydalia.shared.util.thin.InterfaceConsumerWorkerOld;

public class ThinConsumerWorker implements Runnable
	{
	private InterfaceThinServerData	m_data;

	public ThinConsumerWorker(InterfaceThinServerData data) throws PssInternalException
		{
		m_data = data;
		}

	public void run()
		{
		try
			{
			// Marks the pool thread as not the main thread before any consumer code runs.
			MainThread.setMainThread(false);
			handle();
			}
		catch (Throwable e)
			{
			ThinServerLogger.getLogger().warning("1000035", "consume init failed", null, e);
			}
		}

	private void handle() throws PssInternalException
		{
		try
			{
			if (m_data.isNewConsumer())
				{
				// The casts rely on isNewConsumer being true only for ThinPackageNew and false
				// only for ThinPackageOld.
				ThinPackageNew myPackage = (ThinPackageNew) m_data;
				runNewConsumer(myPackage);
				}
			else
				{
				ThinPackageOld myPackage = (ThinPackageOld) m_data;
				runOldConsumer(myPackage);
				}
			}
		catch (Throwable e)
			{
			throw new InfraException(e, "error consuming data");
			}
		finally
			{
			// Placed in finally so the key is reported even when the worker lookup or the handling
			// fails.
			ThinActiveInstances.getInstance().handled(m_data.getKey());
			}
		}

	private void runNewConsumer(ThinPackageNew data) throws Exception
		{
		String type = data.getType();
		ThinServerLogger.getLogger().fine("starting consumer " + type);

		InterfaceConsumerWorkerNew worker = ThinConsumerWorkerThreadData.getWorkerNew(type);

		worker.handle(data);
		ThinServerLogger.getLogger().fine("finish consumer " + type);
		}

	private void runOldConsumer(ThinPackageOld data) throws Exception
		{
		String type = data.getType();
		ThinServerLogger.getLogger().fine("starting consumer " + type);

		InterfaceConsumerWorkerOld worker = ThinConsumerWorkerThreadData.getWorkerOld(type);

		worker.handle(data);
		ThinServerLogger.getLogger().fine("finish consumer " + type);
		}

	}
