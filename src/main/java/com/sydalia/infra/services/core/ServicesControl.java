package com.sydalia.infra.services.core;

import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

/**
 * Lists and reinstalls the Windows services of the local installation. A service belongs to the
 * installation when its launcher lies under the installation root; the launcher "X.exe" reads
 * its settings, the account included, from the init file "X_init.xml" next to it, and is
 * installed and uninstalled with "X.exe -o install" and "X.exe -o uninstall".
 */
public class ServicesControl
{
	private static final String EXE = ".exe";
	private static final String INIT_FILE_SUFFIX = "_init.xml";
	
	public ServicesControl()
	{
	}
	
	/**
	 * The services of the installation, as the operating system reports them.
	 */
	public LinkedList<ServiceData> getServices() throws PssInternalException
	{
		String root = getRootFolder();
		LinkedList<ServiceData> services = new LinkedList<ServiceData>();
		
		// wmic prints the properties in alphabetical order whatever the order asked for:
		// Node,Name,PathName,StartName. Only the path name may hold a comma.
		List<String> lines = run(new String[] {"wmic", "service", "get", "Name,PathName,StartName", "/format:csv"});
		for (String line : lines)
		{
			String[] fields = line.split(",");
			if (fields.length < 4)
			{
				continue;
			}
			
			String name = fields[1].trim();
			String startName = fields[fields.length - 1].trim();
			StringBuilder pathName = new StringBuilder(fields[2]);
			for (int i = 3; i < fields.length - 1; i++)
			{
				pathName.append(',').append(fields[i]);
			}
			
			String launcher = getLauncher(pathName.toString());
			if ((launcher == null) || !launcher.toLowerCase().startsWith(root.toLowerCase()))
			{
				continue;
			}
			
			String initFile = launcher.substring(root.length(), launcher.length() - EXE.length()) + INIT_FILE_SUFFIX;
			services.add(new ServiceData(name, startName, initFile.replace('\\', '/')));
		}
		
		return services;
	}
	
	/**
	 * Uninstalls and installs again the service whose launcher reads the given init file, so it
	 * runs with the current settings.
	 */
	public void reinstallService(String serviceName, String serviceInitFile) throws PssInternalException
	{
		if (!serviceInitFile.toLowerCase().endsWith(INIT_FILE_SUFFIX))
		{
			InfraException e = new InfraException(null, "service init file does not end with " + INIT_FILE_SUFFIX);
			e.setParameter("service-name", serviceName);
			e.setParameter("file", serviceInitFile);
			throw e;
		}
		
		String launcher = CommunicationRootFolder.getFullPath(
			serviceInitFile.substring(0, serviceInitFile.length() - INIT_FILE_SUFFIX.length()) + EXE);
		
		run(new String[] {launcher, "-o", "uninstall"});
		run(new String[] {launcher, "-o", "install"});
	}
	
	/**
	 * Reinstalls every service of the installation.
	 */
	public void reinstallServices() throws PssInternalException
	{
		for (ServiceData service : getServices())
		{
			reinstallService(service.getServiceName(), service.getServiceInitFile());
		}
	}
	
	/**
	 * The executable of a service's path name, which may be quoted and followed by arguments;
	 * null when it is not an executable.
	 */
	private String getLauncher(String pathName)
	{
		String path = pathName.trim();
		if (path.startsWith("\""))
		{
			path = path.substring(1);
		}
		
		int end = path.toLowerCase().indexOf(EXE);
		if (end == -1)
		{
			return null;
		}
		
		return path.substring(0, end + EXE.length());
	}
	
	/**
	 * The installation root with a trailing separator.
	 */
	private String getRootFolder() throws PssInternalException
	{
		try
		{
			String root = new File(CommunicationRootFolder.getRootFolder()).getCanonicalPath();
			if (!root.endsWith(File.separator))
			{
				root += File.separator;
			}
			return root;
		}
		catch (IOException e)
		{
			throw new InfraException(e, "cannot resolve the installation folder");
		}
	}
	
	/**
	 * Runs the command in the installation root and returns its non-empty output lines; a
	 * non-zero exit code throws with the output.
	 */
	private List<String> run(String[] command) throws PssInternalException
	{
		LinkedList<String> lines = new LinkedList<String>();
		StringBuilder output = new StringBuilder();
		int exitCode;
		try
		{
			ProcessBuilder builder = new ProcessBuilder(command);
			builder.directory(new File(CommunicationRootFolder.getRootFolder()));
			builder.redirectErrorStream(true);
			Process process = builder.start();
			// wmic has no input, but waits for its end before it exits.
			process.getOutputStream().close();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			try
			{
				String line;
				while ((line = reader.readLine()) != null)
				{
					output.append(line).append('\n');
					if (line.trim().length() > 0)
					{
						lines.add(line.trim());
					}
				}
			}
			finally
			{
				reader.close();
			}
			exitCode = process.waitFor();
		}
		catch (IOException e)
		{
			throw new InfraException(e, "running command (" + String.join(" ", command) + ") failed");
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new InfraException(e, "running command (" + String.join(" ", command) + ") was interrupted");
		}
		
		if (exitCode != 0)
		{
			throw new InfraException(null, "running command (" + String.join(" ", command) + ") returned error:\n" + output);
		}
		
		return lines;
	}
}
