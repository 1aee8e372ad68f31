/*
 * Builds a diagnostic archive at var/support.zip. A text report is assembled from the output of
 * shell commands and JVM data, written to a temporary file, and added as support.out. After that
 * come the XML files under products/j2ee/config and every non-.zip file under var/ and logs.
 * createSupport sets m_isWindows and m_zipOutputStream, which the instance helpers read, so it
 * must run before them. Each command runs through execCmdInput, where a failure appends a marker
 * and logs a warning instead of aborting the report.
 */
package com.sydalia.infra.thin.core.client;

import com.sydalia.infra.thin.core.client.log.ThinClientLoggerInfra;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.os.LocalOsDetailsPlain;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.EnhancedTime;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ThinSupport {
	
	public static final String SUPPORT_CREATED = "Support file created at ";
	private ZipOutputStream m_zipOutputStream;
	private boolean m_isWindows;
	
	/**
	 * The entry name is normalised through getStandardName, and the size and modification time
	 * come from the file on disk. Output is not closed after the copy, so the shared zip stream
	 * stays open for the next entry.
	 */
	private void addFileToZip(String  pathInZip, String filePath) throws PssInternalException {
		pathInZip = new EnhancedFile(pathInZip).getStandardName(false, false);
		ZipEntry entry = new ZipEntry(pathInZip);
		File file = new File(filePath);
		entry.setSize(file.length());
		entry.setTime(file.lastModified());
		try {
			m_zipOutputStream.putNextEntry(entry);
		} catch (IOException e) {
			throw new InfraException(e, "failed creating entry for " + filePath + " as " + pathInZip);
		}
		EnhancedInputStream input = new EnhancedInputStream(new EnhancedFile(filePath).getInputStream());
		input.setCloseOutputOnEnd(false);
		input.copyTo(m_zipOutputStream);
	}

	public void createSupport() throws PssInternalException {
		System.out.println("Creating support file...");
		m_isWindows = LocalOsDetailsPlain.isWindows();
		EnhancedFile file = new EnhancedFile("var/support.zip");
		file.createFoldersForFile();
		// This stream is shared by every addFileToZip call until it is closed below; closing it
		// finishes the archive.
		m_zipOutputStream = new ZipOutputStream(file.getOuputStream());

		addFilesToZip();
		
		// Used only to print the absolute path of the finished archive.
		File output = new File("var/support.zip");
		try {
			m_zipOutputStream.close();
		} catch (IOException e) {
			throw new InfraException(e, "failed closing zip file var/support.zip");
		}
		System.out.println("Support file created at " + output.getAbsolutePath());
	}

	private void addFilesToZip() throws PssInternalException {
		// The report runs first so its temporary file is already deleted when var/ is scanned.
		// Excluding .zip under var/ keeps the archive being written out of itself.
		addSupportDetails();
		
		addFolderFiles("products/j2ee/config", ".xml", null);
		addFolderFiles("var/", null, ".zip");
		addFolderFiles("logs", null, ".zip");
	}

	private void addSupportDetails() throws PssInternalException {
		StringBuilder data = new StringBuilder();
		
		createGeneralProperties(data);
		addJvmData(data);
		createProcesses(data);
		createOsPatches(data);
		createNetwork(data);		
		createFolderProperties(data);
		
		File temp = new File("var/support_temp.out");
		new EnhancedFile(temp).createWithData(data.toString());
		addFileToZip("support.out", "var/support_temp.out");
		temp.delete();
	}

	public static void addJvmData(StringBuilder data) throws PssInternalException {
		createJavaProperties(data);		
		createEnvironmentVariables(data);
	}

	/**
	 * Matching lowercases the file name first, so the suffixes must be given in lowercase. For
	 * example, logs/old.ZIP becomes old.zip and is skipped by the ".zip" exclusion. The
	 * file-system path doubles as the entry name inside the zip.
	 */
	private void addFolderFiles(String path, String suffixInclude, String suffixExclude) throws PssInternalException {
		File file = new File(path);
		if (file.isFile()) {
			if (suffixInclude != null) {
				if (!EnhancedString.lower(file.getName()).endsWith(suffixInclude)) {
					return;
				}
			}
			if (suffixExclude != null) {
				if (EnhancedString.lower(file.getName()).endsWith(suffixExclude)) {
					return;
				}
			}
			
			addFileToZip(path, path);
			
			return;
		}
		
		// A path that does not exist, or is neither a file nor a folder, adds nothing.
		if (!file.isDirectory()) {
			return;
		}
		
		File[] files = file.listFiles();
		// listFiles returns null when the folder cannot be read; such folders are skipped
		// silently.
		if (files == null) {
			return;
		}
		
		for (File subFile : files) {
			addFolderFiles(subFile.getPath(), suffixInclude, suffixExclude);
		}
	}

	private void createOsPatches(StringBuilder data) throws PssInternalException {
		StringBuilder temp = new StringBuilder();
		String command = "uname -s";
		execCmdInput(temp, command);
		// This text includes the "-- uname -s:" header written by execCmdInput; the indexOf checks
		// below still find the system name inside it.
		String os = temp.toString();

		if (os.indexOf("SunOS") != -1) {
			command = "/usr/bin/showrev -a";
		} else if (os.indexOf("AIX") != -1) {
			command = "/usr/sbin/instfix -ia";
		} else if (os.indexOf("HP-UX") != -1) {
			command = "/usr/sbin/swlist -v";
		} else if (os.indexOf("Linux") != -1) {
			command = "/bin/rpm -q -a";
		}

		execCmdInput(data, command);
	}
	
	private static void printBanner(String banner, StringBuilder data) {
		data.append("\n");
		data.append("---------------------------\n");
		data.append("      " + banner + "\n");
		data.append("--------------------------- \n\n");
	}
	
	private void createGeneralProperties(StringBuilder data) throws PssInternalException {
		printBanner("general properties", data);

		data.append("-- Time:");
		data.append("\n");
		data.append(new EnhancedTime(System.currentTimeMillis()).getTimeForTextMessage());
		data.append("\n");
		
		String command = "hostname";
		execCmdInput(data, command);		
		
		// uname and uptime are only run on non-Windows systems.
		if (!m_isWindows) {
			command = "uname -a";
			execCmdInput(data, command);

			command = "uptime";
			execCmdInput(data, command);
		}
	}

	private static void createJavaProperties(StringBuilder data) {
		printBanner("java properties", data);

		// Each entry is written as the name, a space, and the value, one per line.
		for (Object nameObject : System.getProperties().keySet()) {
			String name = nameObject.toString();
			data.append(name + " " + System.getProperty(name) + "\n");
		}
	}
	
	private void createFolderProperties(StringBuilder data) throws PssInternalException {
		printBanner("Folder properties", data);
		
		String command;
		if (m_isWindows) {
			// set command to print current dir. 
			command = "cd";
			
		} else {
			command = "pwd";
		}
		execCmdInput(data, command);        

		
		if (m_isWindows) {
			command = "dir /a /s";
		} else {
			command = "ls -lR";
		}
		// The trailing " ." makes the recursive listing start at the working directory printed
		// above.
		command = command + " .";
        execCmdInput(data, command);        

        if (!m_isWindows) {
			command = "df -k .";
			execCmdInput(data, command);
        }
	}
	
	/**
	 * Get environment variables.
	 */
	private static void createEnvironmentVariables(StringBuilder data) throws PssInternalException {
		// Static, so it checks the OS itself rather than m_isWindows; this lets the public
		// addJvmData run without createSupport.
		printBanner("Environment variables", data);

		String command = "set";
		execCmdInput(data, command);
		
		if (!LocalOsDetailsPlain.isWindows()) {
			command = "env";
			execCmdInput(data, command);
		}
	}
	
	/**
	 * Get network configuration.
	 */
	private void createNetwork(StringBuilder data) throws PssInternalException {
		printBanner("Network", data);

		String command = "netstat -na";
		execCmdInput(data, command);
		
		command = "netstat -nr";
		execCmdInput(data, command);
		
		if (!m_isWindows) {
			command = "netstat";
			execCmdInput(data, command);
		}
	}

	/**
	 * Get information regarding running processes.
	 */
	private void createProcesses(StringBuilder data) throws PssInternalException  {
		printBanner("Running processes & semaphores ", data);

		String command;
		if (m_isWindows) {
			command = System.getenv("windir") + "\\system32\\" + "tasklist.exe";
			execCmdInput(data, command);
		} else {
			// vmstat and sar each take three one-second samples, so this section waits a few
			// seconds.
			command = "vmstat 1 3";
			execCmdInput(data, command);

			command = "sar 1 3";
			execCmdInput(data, command);

			command = "ps -aef";
			execCmdInput(data, command);

			command = "ps -efo \"pid,user,vsz,pcpu,args\"";
			execCmdInput(data, command);

			command = "ipcs -a";
			execCmdInput(data, command);
		}
	}


	private static void execCmdInput(StringBuilder data, String command) throws PssInternalException {
		
		try {
			// The header is appended before the command runs, so it appears in the report even
			// when the command fails.
			data.append("\n-- " + command + ":\n");
			
			String[] commands = new String[3];
			// The command runs as one string through cmd.exe /c or /bin/ksh -c, so pipes and
			// quoting in it are interpreted by the shell. Only standard output is read into the
			// report.
			if (LocalOsDetailsPlain.isWindows()) {
				commands[0] = System.getenv("windir") + "\\system32\\" + "cmd.exe";
				commands[1] = "/c";
			} else {
				commands[0] = "/bin/ksh";
				commands[1] = "-c";
			}
			commands[2] = command;
			Process process = Runtime.getRuntime().exec(commands);
			
			// set up a stream for reading the command's output stream
			BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = input.readLine()) != null) {
				data.append(line + "\n");
			}
			input.close();
			
		} catch (Exception e) {
			// No newline follows this marker, so the next header begins on the line after it.
			data.append("run command failed");
			ThinClientLoggerInfra.getLogger("", "support").warn(e, "Unable to run command: " + command);
		}
	}
}
