/*
 * Checks whether a database server link can move a generated payload within a configured time. The
 * constructor reads the time limit and payload size from setup registry settings, and getTimeout
 * hands that limit to the ThreadTimedCommand base. performTimedWork builds the payload, sends it
 * to the server as a named file and then deletes it. getRequiredSpeedPerSecond derives, from the
 * same two settings, the rate that passing the check implies.
 */
package com.sydalia.infra.files.core;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.locking.ThreadTimedCommand;

import java.util.Random;

public class TransferRateCheckWorker extends ThreadTimedCommand
{
	private DbServer		m_server;
	/**
	 * Read from communication-rate-check-timeout; getRequiredSpeedPerSecond divides it by 1000
	 * with integer division, so a value below 1000 makes that divisor zero.
	 */
	private long			m_timeout;
	/**
	 * Minimum payload length in characters, read from communication-rate-check-size; the built
	 * payload is never shorter than this when it is positive.
	 */
	private long			m_size;

	public TransferRateCheckWorker(DbServer server) throws PssInternalException
	{
		m_server = server;

		m_timeout = SetupRegistrySettings.getInstance().getSettingLong(
				"communication-rate-check-timeout");
		m_size = SetupRegistrySettings.getInstance().getSettingLong("communication-rate-check-size");
	}

	@Override
	protected long getTimeout() throws PssInternalException
	{
		return m_timeout;
	}

	@Override
	protected void performTimedWork() throws Exception
	{
		MainThread.setMainThread(true);

		String oneK =
				"123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789X";

		StringBuilder data = new StringBuilder();
		// Whole blocks are appended until the length reaches m_size, so the payload can exceed
		// m_size by up to one block less one character; a size of zero or less leaves it empty.
		while (data.length() < m_size)
		{
			data.append(oneK);
		}

		// A random numeric suffix makes it unlikely that repeated or parallel checks collide on
		// one file name.
		String fileName = "psin_communication_rate_check_" + Math.abs(new Random().nextLong());

		FilesHandler handler = new FilesHandler(m_server);
		handler.transferFileFromString(data.toString(), fileName);
		// The test file is removed right after the transfer; delete takes the name with the
		// distribution/ prefix, while the transfer call took the bare name.
		handler.deleteFile("distribution/" + fileName);
	}

	public long getRequiredSpeedPerSecond()
	{
		// Both divisions are integer: a size of 1048576 and a timeout of 10000 give a divisor of
		// 10 and 104857, and a timeout of 1500 also gives a divisor of 1.
		return m_size / (m_timeout / 1000);
	}
}
