/*
 * Holds named objects for one user session, with an id, a ttl and a last-access time that together
 * decide expiry. Constructing a session registers it with SessionManager. A session can be
 * serialized to a file named from its id in a fixed tmp folder and read back, after a check that
 * this file sits directly in that folder.
 */
package com.sydalia.shared.util.session;

import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.collection.SafeSerializedHashMap;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.security.SecureRandom;
import java.util.HashMap;

public class Session implements Serializable 
{
	private static final long serialVersionUID = 3154396989803867564L;
	private long m_ttlMilliseconds;
	private long m_lastAccess;
	private String m_id;
	
	private SafeSerializedHashMap<String, Object> m_objects;
	
	public Session(long ttlMillis)
	{
		// The map is created before init because init registers this session with SessionManager,
		// which makes it reachable by id before the constructor returns.
		m_objects = new SafeSerializedHashMap<String, Object>();
		
		this.init(ttlMillis,null);
	}
	
	public Session(long ttlMillis,String forcedSessionId)
	{
		m_objects = new SafeSerializedHashMap<String, Object>();
		
		this.init(ttlMillis,forcedSessionId);
	}
	
	
	
	/**
	 * A forced id is used as given, so registering a second session with the same id replaces the
	 * first in SessionManager's table.
	 */
	private void init(long ttlMillis,String forcedSessionId)
	{
		// generate id 
		if (forcedSessionId == null)
			m_id = generateId();
		else
			m_id = forcedSessionId;
		
		// ttl is in milliseconds
		m_ttlMilliseconds = ttlMillis;
		m_lastAccess = System.currentTimeMillis();
		
		// insert to manager
		SessionManager.register(this);

	}

	public boolean isExpired()
	{
		// Expired once now reaches lastAccess plus ttl: with a ttl of 60000 and last access at
		// 1000, it is live up to 60999 and expired from 61000.
		if ((m_lastAccess + m_ttlMilliseconds) > System.currentTimeMillis())
			return false;
		
		return true;
	}
	
	public HashMap<String, Object> getObjects()
	{
		return m_objects;
	}
	
	public void setSessionObject(String name, Object obj) 
	throws PssInternalException
	{
		m_objects.put(name, obj);
	}
	
	public void setSessionObjectByClass(Object o)
	throws PssInternalException
	{
		// Keys by the runtime class name, so a subclass instance stored here is not found by
		// getSessionObject with its superclass.
		Class cls = o.getClass();
		String name = cls.getName();
		setSessionObject(name, o);
	}
	
	public Object getSessionObject(String name, boolean expected)
	throws PssInternalException
	{
		Object object = m_objects.get(name);
		
		// A key mapped to null counts as missing too; the thrown error carries number 17401 and
		// lists the existing keys.
		if (expected == true && object == null)
		{
			InfraException e = new InfraException(null,"object("+name+") not found in session("+m_id+"). this might be caused since i3 FocalPoint was restarted.");
			e.setErrorNumber(17401);			
			String sKeys = "existing keys are: "+new EnhancedSet(m_objects.keySet()).toNiceString();
			e.addLogAdditionalParameter(sKeys);

			throw e;
		}
		
		return object;
	}

	public Object getSessionObject(Class Cls, boolean expected)
	throws PssInternalException
	{
		String name = Cls.getName();
		return getSessionObject(name, expected);
	}
	
	public Object removeSessionObject(String name) 
	throws PssInternalException
	{
		return m_objects.remove(name);
	}

	public Object removeSessionObject(Class theClass) 
	throws PssInternalException
	{
		return removeSessionObject(theClass.getName());		
	}

	
	public String generateId() 
	{
		// The id is the current millis, an underscore and a signed random long, e.g. 123_-45, so
		// it holds no path separator.
		String id = new Long(System.currentTimeMillis()).toString();
		long rnd = new SecureRandom().nextLong();
		id+="_"+new Long(rnd).toString();
		
		return id;
	}
	
	public String getId()
	{
		return m_id;
	}
	
	
	/**
	 * Deletes the saved file only if its path passes the folder check, then removes the session
	 * from SessionManager's table.
	 */
	public void destroy() 
	throws PssInternalException
	{	
		// erase from file
		if (isInSessionFolder(getId()))
			new File(this.getFileName(getId())).delete();
		
		// erase from manager
		SessionManager.destroy(this);
	}

    public static String getFileName(String sessionId)
    {
        return "./products/i3fp/tmp/session_" + sessionId + ".txt";
    }

    private static boolean isInSessionFolder(String sessionId)
    {
        try
        {
            // getFileName("") yields session_.txt, whose parent is the session folder; canonical
            // forms make the two paths comparable.
            File folder = new File(getFileName("")).getAbsoluteFile().getParentFile().getCanonicalFile();
            File file = new File(getFileName(sessionId)).getCanonicalFile();
            // An id holding a path separator, such as a/b, gives a different parent and so false;
            // an IOException also gives false.
            return folder.equals(file.getParentFile());
        }
        catch (IOException e)
        {
            return false;
        }
    }

    
    
    public void saveToFile() 
	throws PssInternalException
	{
		if (!isInSessionFolder(m_id))
			throw new InfraException(null,"failed to serialize session");
		try
		{
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(getFileName(m_id)));
			oos.writeObject(this);
			oos.close();			
		}

		catch(Exception e)
		{
			throw new InfraException(e,"failed to serialize session");
		}

		
	}
	
	/**
	 * Null means no such session, because the id failed the folder check or no file exists; expiry
	 * is left to the caller, which also registers the result.
	 */
	public static Session loadFromFile(String sessionId)
	throws PssInternalException
	{
		// file does not exist, session does not exit
		if(!isInSessionFolder(sessionId) || !new File(getFileName(sessionId)).exists())
			return null;
			
		// file exist, try loading
		try
		{
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(getFileName(sessionId)));
			Session s = (Session)ois.readObject();
			ois.close();
			return s;			
		}
		catch(Exception e)
		{
			SessionLogger.getLogger().fine("failed loading from file "+sessionId,e);
			throw new InfraException(e,"failed to load serialized session");
		}	
	}

	 

    public void print(PrintStream out) 
    {
        out.println("===> session data <===");		
        out.println("ID:"+m_id);		
        out.println("last access:"+m_lastAccess);		

       	for(String key :  m_objects.keySet())
		{
			Object obj = m_objects.get(key);
			out.println(key+":"+obj);				
		}            
    }

	public void setAccessed() 
	{
		m_lastAccess = System.currentTimeMillis();
	}
}
