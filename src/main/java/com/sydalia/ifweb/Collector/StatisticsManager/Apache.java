/*
 * Finds the process ID of an Apache server and supplies Apache-specific defaults for the status
 * URL suffix, the validation text and the "apache" counters section. reloadPID first reads the
 * server configuration file named in the inherited instance settings. It looks for the PidFile
 * directive there, following Include directives, then tries the PID file path as given and then
 * under ServerRoot. If that yields nothing, it reads the file set by the registry path that init
 * stores. The found PID, or null, is kept in the inherited sProcessId, which getProcessId reuses.
 */
package com.sydalia.ifweb.Collector.StatisticsManager;

import com.sydalia.api.sharedutil.configuration.Conf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;

public class Apache extends WebServer {

	private final String PID_FILE_DIRECTIVE_TXT = "PidFile";
	private final String	SERVER_ROOT_DIRECTIVE_TXT = "ServerRoot";
	private final String	INCLUDE_DIRECTIVE_TXT = "Include";
	/**
	 * Relative path, so readPid looks for it first as given and then under ServerRoot.
	 */
	private final String	DEFAULT_PID_FILE_PATH = "logs" + File.separator + "httpd.pid";
	private final String DEFAULT_STAT_EXT = "server-status?auto";

	private String sUserDefinePIDFilePath;

	public Apache(long nInstanceID, long waitBeforeSample, long samplePeriod) {
		super(nInstanceID, waitBeforeSample, samplePeriod);
	}

	public boolean init() throws Exception {
		super.init ();
		// A null or empty value here leaves reloadPID with only the configuration-file route.
		this.sUserDefinePIDFilePath = instInfo.getRegistry ().getString ("server-side\\apache-pid-file-path", null);
		return true;
	}

	protected String getDefaultValidationString () {
		return "total accesses";
	}

	protected String getDefaultStatExt() {
		logger.fine("using default stats URL = '" + DEFAULT_STAT_EXT + "'");
		return DEFAULT_STAT_EXT;
	}

	protected Conf getCountersConf(Conf statConf) {
		return statConf.getConf("apache");
	}

	protected String getProcessId(String webRes) {
		// The webRes argument is unused; the PID comes from files and is cached, so a null result
		// is retried on each call until a lookup succeeds.
		if (sProcessId == null) {
			reloadPID();
		}
		return sProcessId;
	}

	protected boolean reloadPID() {
		final String txtFuncName = "Apache::reloadPID()";
		String pidStr = null;
		// The configuration-file route comes first; the user-defined file is read only when it
		// yields no PID.
		if (null != statsInstanceConf.sWebServerConfPath && false == statsInstanceConf.sWebServerConfPath.equals("")) {
			pidStr = readPid(statsInstanceConf.sWebServerConfPath);
			if (null == pidStr) {
				logger.config ("6530025", "Couldn't find pid", "Apache::reloadPID()", statsInstanceConf.sWebServerConfPath);
			}
		}

		if (null == pidStr
		&& null != sUserDefinePIDFilePath && false == sUserDefinePIDFilePath.equals("")) {
			logger.fine(txtFuncName + " : Trying user defined pid path '" + sUserDefinePIDFilePath + "'");
			pidStr = getFromFile(sUserDefinePIDFilePath);
			if (null == pidStr) {
				logger.config ("6530025", "Couldn't find pid from ...", "Apache::reloadPID()", sUserDefinePIDFilePath);
			}
		}

		// Assigned even when null, so a failed reload clears a previously found PID; the method
		// always returns true.
		sProcessId = pidStr;
		logger.config ("6530026", "pid = ...", "Apache::reloadPID()", sProcessId);
		return true;
	}

	private String getFromFile(String sFile) {
		File pidFile = new File(sFile);
		if (!pidFile.exists()) {
			return null;
		}
		return getPidFromFile(pidFile);
	}

	/**
	 * Returns null for an empty file or on any read error; the line is returned untrimmed.
	 */
	private String readFirstLine(File fl) {
		try (BufferedReader bf = new BufferedReader(new FileReader(fl))) {
			return bf.readLine();
		} catch (IOException ioe) {
			return null;
		}
	}

	private String getPidFromFile(File pidF) {
		String	pidStr = readFirstLine(pidF);
		if (pidStr == null) {
			return null;
		}
		return pidStr;
	}

	/** @return the given path with all '"' characters removed and
	* the result trimmed.
	*/
	private StringBuffer cleanPath(StringBuffer path) {
		// remove redundant "'s
		StringBuffer sbCleanPath = new StringBuffer("");
		if (null != path
		&& false == "".equals(path)) {
			for (int i = 0; i < path.length(); i ++) {
				if (path.charAt(i) != '\"') {
					sbCleanPath.append(path.charAt(i));
				}
			}
			// Rewrites the caller's buffer in place, so callers can ignore the return value. For
			// example, ' "conf/extra.conf"' becomes 'conf/extra.conf'.
			path.delete(0, path.length());
			path.append(sbCleanPath.toString().trim());			
			return path;
		}

		return path;
	}

	/** @return list of files named by Include directives in the
	* given configuration file.
	*/
	private LinkedList<String> getIncludedFiles(String sPath) {
		final String txtFuncName = "Apache::getIncludedFiles()";
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		String line = null;
		LinkedList listFiles = new LinkedList<String> ();
		int i = 0;
		try {
			fileReader = new FileReader(sPath);
			bufferedReader = new BufferedReader(fileReader);

			while ((line = bufferedReader.readLine()) != null) {
				line = line.trim();
				// The rest of the line after the directive name becomes the file path; a relative
				// path is resolved by FileReader against the process working directory.
				if (line.startsWith(INCLUDE_DIRECTIVE_TXT)) {
					StringBuffer sFileName = new StringBuffer(line.substring(INCLUDE_DIRECTIVE_TXT.length()));
					cleanPath(sFileName);
					listFiles.add(i, sFileName.toString());
					logger.fine("Found included file '" + sFileName + "'");
					i++;
				}
			}

			bufferedReader.close();
		} catch (Exception ex) {
			logger.fine(txtFuncName + " : " + ex + " filename = '" + sPath + "'");
		}
		return listFiles;
	}

	/** @return value of the directive, searched in the given file and
	* then in its included files, null if could not find.
	*/
	private String getApacheDirectiveFromCfgFile(String sPath, String sDirective) {
		final String txtFuncName = "Apache::getApacheDirectiveFromCfgFile()";
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		String line = null;
		String value = null;

		try {
			fileReader = new FileReader(sPath);
			bufferedReader = new BufferedReader(fileReader);

			while ((line = bufferedReader.readLine()) != null) {
				line = line.trim();
				// The first trimmed line starting with the directive wins; lines starting with '#'
				// never match.
				if (line.startsWith(sDirective)) {
					logger.fine(txtFuncName + " : Found '" + line + "' in '" + sPath + "'");
					break;
				}
			}

			bufferedReader.close();
			// A null line means no match in this file, so included files are searched in order,
			// each recursively with its own includes, and the first hit is returned.
			if (null == line) {
				LinkedList<String> listIncludedFiles = getIncludedFiles(sPath);
				for (int i = 0; i < listIncludedFiles.size(); i ++) {
					value = getApacheDirectiveFromCfgFile(listIncludedFiles.get(i), sDirective);
					if (null != value) {
						return value;
					}
				}
			}
			else {
				// For example, 'PidFile "run/httpd.pid"' yields '"run/httpd.pid"'; readPid strips
				// the quotes later.
				value = line.substring(sDirective.length()).trim();
				return value;
			}
		} catch (Exception ex) {
			logger.fine(txtFuncName + " : " + ex + " filename = '" + sPath + "'");
		}
		return value;
	}

	/** @return PID read from the PID file named in the given
	* configuration file, null if could not find.
	*/
	private String readPid(String sPath) {
		final String txtFuncName = "Apache::readPid()";
		String sPathPid = null;
		String 		sServerRoot = null;

		File fl = new File(sPath);
		if (!fl.exists()) {
			logger.config("6530023", "serverConfPath '" + sPath + "' does not exist",
				"Apache::readPid()", sPath);
			return null;
		}

		// get PID file directive
		sPathPid = getApacheDirectiveFromCfgFile(sPath, PID_FILE_DIRECTIVE_TXT);
		// Without a PidFile directive, the default relative path is tried with the same two
		// lookups below.
		if (sPathPid == null) {
			// default pid path configuration
			logger.warning("6530024", "Can't find PidFile directive",
				sPath, DEFAULT_PID_FILE_PATH);
			sPathPid = DEFAULT_PID_FILE_PATH;
		}

		// strip quotes and surrounding whitespace
		sPathPid = sPathPid.replace('\"', ' ').trim();

		File testF = new File (sPathPid);
		if (testF.exists()) {
			logger.fine (txtFuncName + " : file at '" + testF.toString() + "' exists. getting PID.");
			return getPidFromFile(testF);
		}
		else {
			logger.fine (txtFuncName + " : file '" + testF.toString() + "' not found.");
		}

		logger.fine (txtFuncName + " : Trying to find " + "'" + SERVER_ROOT_DIRECTIVE_TXT + "'.");
		// Reached only when the PID file is not found as given; a missing or empty ServerRoot ends
		// the search with null.
		sServerRoot = getApacheDirectiveFromCfgFile(sPath, SERVER_ROOT_DIRECTIVE_TXT);
		if (null == sServerRoot || 0 == sServerRoot.length()) {
			return null;
		}
		sServerRoot = sServerRoot.replace('\"', ' ').trim();

		// Joins the two paths, so ServerRoot /etc/httpd with logs/httpd.pid gives
		// /etc/httpd/logs/httpd.pid.
		testF = new File (sServerRoot, sPathPid);
		if (testF.exists()) {
			logger.fine (txtFuncName + " : file at '" + testF.toString() + "' exists. getting PID.");
			return getPidFromFile(testF);
		}
		else {
			logger.fine (txtFuncName + " : file '" + testF.toString() + "' not found.");
			return null;
		}
	}
}
