/*
 * Runs a SQL patch script, named by the "script" input, against the connection pool registered as
 * "pw". If the JDBC pools registry has no such pool, it does nothing. The script path is built
 * under ./infra/patch-scripts/ and must pass isInsideFolder before SQLScriptHandler runs it. A
 * handler failure is rethrown as an InfraException with error number 23040 and the script and
 * error parameters.
 */
package com.sydalia.shared.util.dbms;

import com.sydalia.infra.actionitem.core.ActionItemScriptServerClass;
import com.sydalia.shared.dbms.utils.SQLScriptHandler;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.jdom.Element;

public class RunScriptOnPW extends ActionItemScriptServerClass
{
	public final static String SERVICE_ID = "in-run-sql-script-on-pw";

	protected void doWork(Map<String, String> _input, OutputStream _output)
	throws PssInternalException
	{
		Element pools = QuickRegistry.getTree("/registry/connection-pools/jdbc/pools/");
		
		Element pwPools = pools.getChild("pw");
		// Without a "pw" pool there is nothing to run against, so the call returns without error.
		if (pwPools == null)
			return;
		
		String scriptFolder = "./infra/patch-scripts/";
		String scriptPath = scriptFolder + _input.get("script");
		// Backslashes become forward slashes before the path is resolved and compared.
		scriptPath = new EnhancedString(scriptPath).replaceAll("\\", "/");
		if (!isInsideFolder(new File(scriptFolder), new File(scriptPath)))
			throw new InfraException(null, "Sql script " + scriptPath + " is not located under " + scriptFolder);
		SQLScriptHandler handler = new SQLScriptHandler();

		try {
			handler.run("pw", scriptPath, "Dummy", true, false);
		} catch (Exception e) {
			InfraException exception = new InfraException(e, "Sql script " + scriptPath + " failed");
			exception.setErrorNumber(23040);
			exception.setParameter("script", scriptPath);
			exception.setParameter("error", e.getMessage());
			throw exception;
		}
		
	}
	
	private static boolean isInsideFolder(File folder, File file)
	{
		try {
			String folderPath = folder.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// Both paths are canonical, so ".." segments and links are resolved before comparing.
			// The added separator stops a sibling such as patch-scripts-old from matching and
			// rules out the folder itself.
			return filePath.startsWith(folderPath + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, which makes doWork throw.
			return false;
		}
	}
	
}
