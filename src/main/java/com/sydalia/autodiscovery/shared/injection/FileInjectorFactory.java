package com.sydalia.autodiscovery.shared.injection;

import com.sydalia.autodiscovery.shared.CopyFileException;
import com.sydalia.autodiscovery.shared.ITLException;
import com.sydalia.autodiscovery.shared.SessionException;
import com.sydalia.autodiscovery.shared.session.ConnectionProperties;
import com.sydalia.autodiscovery.shared.session.SSHSessionWindows;
import com.sydalia.autodiscovery.shared.session.Session;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.shared.util.logger.Level;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Factory for FileInjectors. In particular, responsible for creating the appropriate FileInjector
 * given session properties.
 *
 */
public class FileInjectorFactory 
{

	//	constants for injection types
	public static final String INJECTOR_TYPE_FTP = "ftp";
	public static final String INJECTOR_TYPE_LBL = "lbl";
	public static final String INJECTOR_TYPE_SFTP = "sftp";
	public static final String INJECTOR_TYPE_SCP = "scp";
	public static final String INJECTOR_TYPE_CPP = "cpp";
	
	/**
	 * Creates a FileInjector instance of the given class, connects and logs it in using the
	 * session's connection properties and validates it.
	 *
	 * @param session the session (should connect to a remote host)
	 * @param injectorTypeName the fully qualified injector class name
	 * @return a FileInjector instance.
	 * @throws SessionException if the session fails (for example ssh connection failed or
	 * 		timeout occurred.
	 * @throws CopyFileException if the injector cannot be created or fails validation.
	 */
	public static FileInjector createFileInjector(Session session,String injectorTypeName) 
		throws SessionException, CopyFileException
	{
		// Creation, connect/login and validation happen in that order. A failure at any step
		// throws, so the caller only ever receives a connected, validated injector.
		FileInjector returnedInjector = null;
		ConnectionProperties connectionProperties = session.getConnectionProperties();
		returnedInjector = createInjectorObject(injectorTypeName,session);
	
		// A false isValid result becomes a CopyFileException with error type 9. The connection
		// opened by connectAndLogin is not closed here.
		if (!prepareAndValidateInjector(connectionProperties,returnedInjector))
		{			
			Object [] resourceArgs023 = new Object [] { "Validation failed for " +injectorTypeName,session };
			ADLogger.sharedlogger.log(Level.CONFIG,"1005023",resourceArgs023);
			throw new CopyFileException(
				"1005023",
				resourceArgs023,
				ITLException.CREATE_INJECTOR_PROBLEM);
		}
	
		return returnedInjector;
	}
	
	/**
	 * @param connectionProperties
	 * @param fileInjector
	 * @throws SessionException
	 * @throws CopyFileException
	 */
	private static boolean prepareAndValidateInjector(ConnectionProperties connectionProperties, FileInjector fileInjector)
		throws SessionException, CopyFileException
	{
		boolean rc = false;
		fileInjector.connectAndLogin(connectionProperties.getHostName(),connectionProperties.getUser(),connectionProperties.getPassword());
		if (fileInjector.isValid())
		{
			rc = true;
			ADLogger.sharedlogger.log(Level.FINER,
				ADLogger.NO_RESOURCE,
				"File injector created after connecting, performing login and validating "+fileInjector.getClass(),
				null);
		}
		
		return rc;
	}
			
	/**
	 * 
	 * Tries to create an instance of FileInjector using a given injector class name
	 * @param injectorTypeName
	 * @param session
	 * @return
	 * @throws SessionException
	 * @throws CopyFileException
	 */
	private static FileInjector createInjectorObject(String injectorTypeName, Session session)
		throws SessionException,CopyFileException
	{
		FileInjector injector;
		// An exact class match is used, so subclasses of SSHSessionWindows are not rejected here.
		if (session.getClass().equals(SSHSessionWindows.class))
		{
			throw new SessionException("File injection is not supported for SSH session on windows",
				ITLException.CREATE_INJECTOR_PROBLEM);
		}
		// Every injector class must declare a constructor taking exactly one Session.
		// getDeclaredConstructor also finds protected ones, such as those of the FTP and SCP
		// injectors.
		Class<?>[] constructorArgsType = {Session.class};
		Object [] constructorArgs = {session};
		injector = (FileInjector) createObject (injectorTypeName,constructorArgsType,constructorArgs);
		
		return injector;
	}
	
	/**
	 * Creates an object on the factory turf.
	 * @param className
	 * @param constructorArgsType
	 * @param arguments
	 * @return the object that was created.
	 * @throws SessionException
	 * @throws CopyFileException
	 */
	private static Object createObject(String className,Class<?>[] constructorArgsType,Object [] arguments) throws SessionException,CopyFileException
	{
		Object object = null;
		Class<?> loadedClass;
		Object[] resourceArgs = new Object[]{className};
		try
		{
			// A name not found on the class path fails with resource 1005047. A missing Session
			// constructor fails with 1005048.
			loadedClass = Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new CopyFileException("1005047", resourceArgs,ITLException.CREATE_INJECTOR_PROBLEM,e);
		}
		Constructor<?> constructor;
		try 
		{
			constructor = loadedClass.getDeclaredConstructor(constructorArgsType);
			object = createObject(constructor, arguments);	
		}
		catch (NoSuchMethodException e)
		{
			throw new CopyFileException("1005048", resourceArgs, ITLException.CREATE_INJECTOR_PROBLEM,e);
		}
		return object;
	}
	
	/**
	 * A reflective utility that creates an instance of a class given its class instance and constructor arguments.
	 * @param constructor
	 * @param arguments
	 * @return
	 * @throws SessionException
	 * @throws CopyFileException
	 */
	private static Object createObject(Constructor<?> constructor,Object [] arguments) throws SessionException,CopyFileException
	{
		Object object = null;

		try 
		{
			// A failure inside the injector's constructor arrives as InvocationTargetException. It
			// is wrapped like the other reflection failures, so its original SessionException or
			// CopyFileException is seen only as the cause.
			object = constructor.newInstance(arguments);
		}
		catch (InstantiationException e) 
		{
			throw new CopyFileException("1005046",new Object [] {},ITLException.CREATE_INJECTOR_PROBLEM,e);
		}
		catch (IllegalAccessException e)
		{
			throw new CopyFileException("1005046",new Object [] {},ITLException.CREATE_INJECTOR_PROBLEM,e);
		}
		catch (IllegalArgumentException e)
		{
			throw new CopyFileException("1005046",new Object [] {},ITLException.CREATE_INJECTOR_PROBLEM,e);
		}
		catch (InvocationTargetException e)
		{		
			throw new CopyFileException("1005046",new Object [] {},ITLException.CREATE_INJECTOR_PROBLEM,e);
		}	
		return object;
	}	
	
	/**
	 * Returns a fully qualified injector class name.
	 * @param injectorType ftp/scp/sftp
	 * @return a fully qualified injection class file
	 */
	public static String getInjectorClassName(String injectorType)
	{
		// Matching is case-sensitive against the lowercase constants. A null type throws
		// NullPointerException.
		String injectorClass = "";
		
		if (injectorType.equals(INJECTOR_TYPE_FTP))
		{
			injectorClass = FTPFileInjector.class.getName();
		}
		else if (injectorType.equals(INJECTOR_TYPE_SCP))
		{
			injectorClass = SCPFileInjector.class.getName();
		}
		else if (injectorType.equals(INJECTOR_TYPE_SFTP))
		{
			injectorClass = SFTPFileInjector.class.getName();
		}
		else if (injectorType.equals (INJECTOR_TYPE_LBL))
		{
			injectorClass = UnixLineByLineFileInjector.class.getName();
		}
		else if (injectorType.equals(INJECTOR_TYPE_CPP))
		{
			injectorClass = CPPFileInjector.class.getName();
		}
		else
		{
			// Unknown types give a name that Class.forName cannot load, so createFileInjector then
			// fails with resource 1005047.
			injectorClass = "UNKNOWN INJECTOR TYPE";
		}
		
		return injectorClass;
	}

}
