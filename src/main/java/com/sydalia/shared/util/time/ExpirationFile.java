/*
 * Tracks changes to a marker file through its modification time. clearCache rewrites the file with
 * fresh content, so any ExpirationFile watching the same path sees it as expired on its next
 * check.
 */
package com.sydalia.shared.util.time;

import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;

import java.io.File;
import java.util.Random;

public class ExpirationFile
{
	private String m_file;
	private long m_time = 0;

	public ExpirationFile(String file)
	{
		m_file = file;
	}

	/**
	 * A missing file is never expired. The first check on an existing file reports true because
	 * m_time starts at 0. Later checks report true only when the timestamp has changed.
	 */
	public boolean isExpired() throws PssInternalException
	{
		File file = new File(m_file);

		if (file.exists() == false)
			return false;

		long time = file.lastModified();

		if (time == m_time)
			return false;

		m_time = time;

		return true;
	}

	public void clearCache() throws PssInternalException
	{
		int tryIndex = 0;

		while (true)
		{
			tryIndex++;

			try
			{
				// Current time plus a random long makes the content differ on every write.
				String data = Long.toString(System.currentTimeMillis()) + "_" + (new Random()).nextLong();
				new EnhancedFile(m_file).createWithData(data);

				break;
			}
			catch (Exception e)
			{
				// Attempts 1 to 10 are retried 10 ms apart, and the eleventh failure is thrown.
				if (tryIndex <= 10)
				{
					SetupLogger.getLogger().config("1000042", "retry on locked file", null, e);
					EnhancedTime.sleep(10);
					
					continue;
				}

				throw new InfraException(e, "unable to update expiration file");
			}
		}
	}
}
