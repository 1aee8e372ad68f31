package com.sydalia.autodiscovery.injection;

import com.sydalia.autodiscovery.ADConfig;
import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.session.ADTransportSession;
import com.sydalia.autodiscovery.session.InfraSessionWrapper;
import com.sydalia.autodiscovery.shared.CopyFileException;
import com.sydalia.autodiscovery.shared.SessionException;
import com.sydalia.autodiscovery.shared.session.Session;
import com.sydalia.autodiscovery.shared.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * manager class for handling injection of files into machines
 * 
 */
public class InjectorMgr
{
	/**
	 * map between machine name that can be used by the injector mgr in order to avoid injecting files again if they
	 * already injected to machine
	 */
	private static Map<String, List<String>> m_filesInjectedToMachines = new HashMap<String, List<String>>();

	/**
	 * cleanup the infra machine from the session args.
	 * 
	 * @param session infra transport session
	 * 
	 * @throws ADException Thrown, in case there was a problem during the operation
	 */
	public static void cleanupMachine(ADTransportSession session) throws ADException
	{
		if (ADConfig.getADConfig().getInfraSessionCleanupInjectionFolder())
		{
			// The injected-file record is dropped before deleting the folder. A later injection to
			// the same host and working dir then copies files again instead of skipping them.
			m_filesInjectedToMachines.remove(generateInjectionKey(session));

			// The cast assumes the transport session is an InfraSessionWrapper; any other type
			// throws ClassCastException. The whole cleanup is skipped unless the config flag is
			// set.
			MachineFactory.createMachine((InfraSessionWrapper) session).deleteADWorkingFolder();
		}
	}

	/**
	 * Injecting a file to the machine at the target dir
	 * 
	 * @param transportSession ad session used as transport for injection
	 * 
	 * @param session remote session to the infra machine (doing the actual injection)
	 * 
	 * @param sourceFile local source file location
	 * 
	 * @param isAscii TRUE if the given file is ASCII file, else FALSE (means file should be treated as binary file)
	 * 
	 * @throws ADException if there was a file transferring problem
	 * 
	 * @throws CopyFileException if there was a problem copying the file
	 */
	public static void injectFile(ADTransportSession transportSession, Session session,
			String sourceFile, boolean isAscii) throws ADException, CopyFileException
	{
		// extracting relative path from source file
		String targetDir = FileUtils.getRelativeFolderFromFile(sourceFile);

		injectFile(transportSession, session, sourceFile, targetDir, isAscii);
	}

	/**
	 * Injecting a file to the machine at the target dir
	 * 
	 * @param transportSession ad session used as transport for injection
	 * 
	 * @param session remote session to the infra machine (doing the actual injection)
	 * 
	 * @param sourceFile local source file location
	 * 
	 * @param targetDir destination folder where the file will be injected
	 * 
	 * @param isAscii TRUE if the given file is ASCII file, else FALSE (means file should be treated as binary file)
	 * 
	 * @throws ADException if there was a file transferring problem
	 * 
	 * @throws CopyFileException if there was a problem copying the file
	 */
	public static void injectFile(ADTransportSession transportSession, Session session,
			String sourceFile, String targetDir, boolean isAscii) throws ADException,
			CopyFileException
	{
		// Injection is skipped when this host and working dir already received the same source
		// path. The record is static, so it is shared by all callers in this JVM.
		String injectionKey = generateInjectionKey(transportSession);
		if (wasInjected(injectionKey, sourceFile) == false)
		{
			try
			{

				session.copyFile(sourceFile, targetDir, isAscii);

				// Zip archives are unpacked into the session's current directory. The cast to
				// InfraSessionWrapper applies here as in cleanup.
				if (sourceFile.endsWith(".zip"))
				{
					MachineFactory.createMachine((InfraSessionWrapper) transportSession).extractFiles(new String[] { sourceFile },
							".");
				}

				// A file is recorded only after the copy and any extraction succeed, so a failed
				// attempt is retried on the next call.
				setFileInjected(injectionKey, sourceFile);

			} catch (SessionException exception)
			{
				throw new ADException("Unable to inject file",
						ADException.GENERAL_PROBLEM, exception);
			}
		}
	}

	/**
	 * @param transportSession ad transport session
	 * 
	 * @return machine name + working dir (if working dir is not null)
	 */
	private static String generateInjectionKey(ADTransportSession transportSession)
	{
		String key = transportSession.getHostName();
		String workingDir = transportSession.getWorkingDir();
		if (workingDir != null)
		{
			// Example: host "h1" with working dir "/tmp/x" gives the key "h1_/tmp/x". With a null
			// working dir the key is just "h1".
			key += "_" + workingDir;
		}
		return key;
	}

	/**
	 * Marks the given file as injected
	 * 
	 * @param injectionKey machine injection key
	 * 
	 * @param fileName file name that was injected
	 */
	private static void setFileInjected(String injectionKey, String fileName)
	{
		List<String> injectedFiles = m_filesInjectedToMachines.get(injectionKey);
		if (injectedFiles == null)
		{
			injectedFiles = new ArrayList<String>();
			// The map and lists are plain HashMap and ArrayList with no synchronization.
			m_filesInjectedToMachines.put(injectionKey, injectedFiles);
		}
		// Duplicates are not filtered here; callers check wasInjected first.
		injectedFiles.add(fileName);
	}

	/**
	 * Checks if the given file was already injected
	 * 
	 * @param injectionKey machine injection key
	 * 
	 * @param fileName file name to check
	 * 
	 * @return TRUE if it was injected, FALSE otherwise.
	 */
	private static boolean wasInjected(String injectionKey, String fileName)
	{
		boolean rc = false;

		List<String> injectedFiles = m_filesInjectedToMachines.get(injectionKey);
		if (injectedFiles != null)
		{
			rc = injectedFiles.contains(fileName);
		}

		return rc;
	}

}
