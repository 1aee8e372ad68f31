/*
 * Wraps an exclusive OS lock on a file that is opened read-write and created if absent. lock
 * either blocks until the lock is granted, or tries once and closes the file, returning false,
 * when another holder has it. release frees the lock and closes the file, which stays open for as
 * long as the lock is held.
 */
package com.sydalia.infra.cluster.core.install;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class LockingFile
{
	private String			m_path;
	private FileLock		m_lock		= null;
	private RandomAccessFile m_file;

	public LockingFile(String path)
	{
		m_path = path;
	}

	public boolean lock(boolean wait) throws PssInternalException
	{
		try
		{
			File file = new File(m_path);
			
			m_file = new RandomAccessFile(file, "rw");
			FileChannel channel = m_file.getChannel();

			if (wait)
			{
				// The blocking path either returns true or throws.
				m_lock = channel.lock();
				return true;
			}

			m_lock = channel.tryLock();
		}
		catch(Exception e)
		{
			throw new InfraException(e,"failed locking file " + m_path);
		}

		if (m_lock == null)
		{
			try
			{
				m_file.close();
			}
			catch(IOException e)
			{
				
			}
			return false;
		}

		return true;
	}

	public void release() throws PssInternalException
	{
		// Nothing to do when no lock is held; lock() already closed the file if tryLock failed.
		if (m_lock == null)
			return;
		try
		{
			m_lock.release();
			m_lock = null;
		}
		catch(IOException e)
		{
			throw new InfraException(e,"failed releasing lock on file " + m_path);
		}
		finally
		{
			try
			{
				// The file is closed even if releasing the lock fails; close errors are ignored.
				m_file.close();
			}
			catch(Exception e)
			{
				
			}
		}
	}

}
