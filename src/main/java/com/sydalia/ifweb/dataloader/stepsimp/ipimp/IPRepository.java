/*
 * Base class for IP range stores. Subclasses parse and hold the ranges and answer lookups by a
 * short high part and an int low part. This class adds lookups from a long or a string IP, both
 * split by IPUtil, and saves or loads the whole object with Java serialization at localeFilePath.
 * localeFilePath must be set before save or load, for example by a subclass init.
 */
package com.sydalia.ifweb.dataloader.stepsimp.ipimp;

import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.IPUtil;
import com.sydalia.api.sharedutil.utilities.Persistentable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class IPRepository implements Serializable, Persistentable, Configurable
{
	private static final long serialVersionUID = -5861673019975000360L;

	protected transient String localeFilePath;
	
	public abstract void addRecord(String sLine);
	
	public abstract void loadIPRanges();
	
	public abstract IPData findIPRange(short ipMost, int ipLeast);
	
	public IPData findIPRange(long ip)
	{
		return findIPRange(IPUtil.getMostSignificant(ip), IPUtil.getLeastSignificant(ip));
	}
	
	public IPData findIPRange(String ip)
	{
		return findIPRange((short)IPUtil.getMostSignificant(ip), (int)IPUtil.getLeastSignificant(ip));
	}
	
	/**
	 * Writes ser, which need not be this object, to localeFilePath and replaces the file. I/O
	 * errors are printed and not thrown, so callers cannot tell that a save failed.
	 */
	public void save(Serializable ser)
	{
		FileOutputStream fileOutputStream = null;
		ObjectOutputStream objectOutputStream = null;
		
		try
		{
			File f = new File(localeFilePath);
			
			fileOutputStream = new FileOutputStream(f);
			objectOutputStream = new ObjectOutputStream(fileOutputStream);
			objectOutputStream.writeObject(ser);
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if (objectOutputStream != null)
					objectOutputStream.close();
				if (fileOutputStream != null)
					fileOutputStream.close();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				fileOutputStream = null;
				objectOutputStream = null;
			}
		}
	}
	
	/**
	 * Returns a new deserialized instance, or null on a read or class error. The transient fields
	 * of the result, including its path, are unset.
	 */
	public IPRepository load()
	{
		FileInputStream fileInputStream = null;
		ObjectInputStream objectInputStream = null;
		Object res = null;
		
		try
		{
			File f = new File(localeFilePath);
			
			fileInputStream = new FileInputStream(f);
			objectInputStream = new ObjectInputStream(fileInputStream);
			res = objectInputStream.readObject();
			return (IPRepository)res;
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
			return null;
		}
		catch (ClassNotFoundException ex)
		{
			ex.printStackTrace();
			return null;
		}
	}	
}
