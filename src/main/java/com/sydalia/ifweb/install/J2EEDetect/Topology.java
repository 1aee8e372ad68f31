/*
 * Collects the web applications and data sources detected on an application server and turns a
 * choice of applications into per-server script files. setInstrumentation drops applications that
 * lack source paths or targets, lists the rest sorted by name, and reads the selection from the
 * predefined list or from standard input. It then merges the chosen applications' source paths per
 * server and writes one script per server under products/www/install/topology. When exactly one
 * script results and the modify script exists, instrument runs that script and redeploys the
 * chosen applications through the WebServerActionsInterface. Otherwise the user is told to run the
 * scripts by hand.
 */
package com.sydalia.ifweb.install.J2EEDetect;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.StringTokenizer;


public class Topology
{
	static final String NEWLINE = System.getProperty("line.separator");
	/**
	 * Applications are unique by name, because WebApp equality and hash use only the name; adding
	 * a second app with the same name keeps the first one.
	 */
	private HashSet<WebApp> apps = new HashSet<WebApp>();
	private HashSet<DataSource> dbs = new HashSet<DataSource>();
	/**
	 * True when the os.name property contains "win" in any letter case.
	 */
	public static final boolean IS_OS_WINDOWS = System.getProperty("os.name").toLowerCase().indexOf("win") != -1;
	
	enum WS_TYPE
	{
		WEBLOGIC,
		WEBSPHERE
	};
	
	enum ACTION
	{
		INSTALL,
		UNINSTALL
	};
	
    WS_TYPE topologyType;
	public Topology(WS_TYPE type) { topologyType = type; }
	
    
	public class Cluster extends Target
	{
		/**
		 * Member servers, which getAllTargetServers adds to an application's target list.
		 */
		ArrayList<Target> servers = new ArrayList<Target>();
		
		public String toString()
		{
			// Every toString here turns the sequence "_x0020" back into a space.
			return (super.toString() + NEWLINE + this.servers.toString()).replace("_x0020", " ");
		}
	}
		
	public class Target
	{		
		String name;
		String[] physicalNames;
		String nodeName;		
		String host;
		int port;
		boolean isSSL;
		boolean isManaged; // does the agent know about this server?
		boolean shouldInstrument;

		/**
		 * Lists every application of the enclosing Topology, not only the applications deployed on
		 * this target.
		 */
		public String appNames()
		{
			ArrayList<String> appNames = new ArrayList<String>(apps.size());			
			for (WebApp a : apps) { appNames.add(a.name); }
			return appNames.toString().replace("_x0020", " ");
		}
		
		public String key()
		{
			// The node-name prefix separates same-named servers on different nodes; for example,
			// node1 and server1 give "node1_server1".
			return (nodeName != null) ? nodeName + '_' + name : name;
		}
		
		private String getPhysicalNames()
		{
			// Shows the first name followed by the others in parentheses: {"a","b","c"} gives "a
			// (b,c)", and the final substring drops the last comma.
			if (physicalNames == null)
			{
				return "N/A";
			}
			if (physicalNames.length == 1)
			{
				return physicalNames[0];
			}
			String names = physicalNames[0] + " (";
			for (int i = 1; i < physicalNames.length; i++)
			{
				names += physicalNames[i] + ",";
			}
			names = names.substring(0, names.length() - 1) + ')'; 
			return names;
		}
		
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			sb.append("Server name: " + this.name); sb.append(NEWLINE);
			sb.append("Physical name: " + getPhysicalNames()); sb.append(NEWLINE);
			sb.append("host: " + this.host); sb.append(NEWLINE);
			sb.append("port: " + this.port); sb.append(NEWLINE);
			sb.append("SSL: " + this.isSSL); sb.append(NEWLINE);
			return sb.toString().replace("_x0020", " ");
		}
		
		public String getURL()
		{
			return (this.isSSL ?  "https" : "http") + "://" + this.host + ":" + Integer.toString(this.port);
		}
		
	}

	public class WebModule
	{
		String name;
		String path;
		private String contextRoot;

		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			sb.append("{" + name + ", " + path + ", " + contextRoot + "}");
			return sb.toString().replace("_x0020", " ");
		}
				
		public void setContextRoot(String s)
		{
			// An absent or empty root is stored as "/".
			if (s == null || s.equals(""))
			{
				s = "/";
			}
			contextRoot = s;
		}
		
		public String getContextRoot()
		{
			return contextRoot;
		}
		
		/**
		 * Modules compare and hash by name only, so a set keeps one module per name.
		 */
		public int hashCode()
		{
			return name.hashCode();
		}
		
		public boolean equals(Object other)
		{
			WebModule o = (WebModule) other;
			return this.name.equals(o.name);
		}
	}
		
	public class WebApp implements Comparable<WebApp>
	{
		String name;
		HashMap<String, String> sourcePaths = new HashMap<String, String>(); 
		String contextRoot;
		boolean shouldInstrument;
		boolean multipleTargets;
		
		Object externalData; // can be used to communicate with WS specific code
		
		HashMap<String, Target> targetServers = new HashMap<String, Target>();
		HashMap<String, Cluster> targetClusters = new HashMap<String, Cluster>();
		HashSet<WebModule> modules = new HashSet<WebModule>();
		
		public Collection<Target> getAllTargetServers()
		{
			ArrayList<Target> all = new ArrayList<Target>();
			// Direct targets come first, followed by the members of every target cluster; a server
			// reached both ways appears twice.
			if (targetServers.size() > 0)
			{
				all.addAll(targetServers.values());
			}
			else
			{
				all = new ArrayList<Target>();
			}
			for (Cluster c : targetClusters.values())
			{
				all.addAll(c.servers);
			}
			
			return all;
		}
		
		public boolean isSingleTarget()
		{
			// True only for exactly one direct server and no cluster.
			return (targetServers.size() == 1 && targetClusters.size() == 0); 
		}
						
		public String sourcePathsToString()
		{
			StringBuffer sb = new StringBuffer();
			// With several paths, the list starts on a new line below the "Source path(s): "
			// label.
			if (sourcePaths.size() > 1)
			{
				sb.append(NEWLINE); // pretty printing
			}
			for (Map.Entry<String, String> entry : sourcePaths.entrySet())
			{
				String key = entry.getKey(); 
				// An entry without a server key prints only its path.
				if (key == null || key.equals(""))
				{
					sb.append(entry.getValue());
				}
				else
				{
					sb.append(entry.getKey() + " : " + entry.getValue());
				}
			}
			sb.append(NEWLINE);
			return sb.toString().replace("_x0020", " ");
		}
		
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			sb.append("====================================================");
			sb.append(NEWLINE);
			sb.append("Application name: " + this.name); sb.append(NEWLINE);
			sb.append("Source path(s): "); sb.append(sourcePathsToString()); sb.append(NEWLINE);
			sb.append("Context root: " + this.contextRoot); sb.append(NEWLINE);
			sb.append("Web Modules: " + modules); sb.append(NEWLINE);
			sb.append("Target Servers: " + targetServers.keySet()); sb.append(NEWLINE);
			sb.append("Target Clusters: " + targetClusters.keySet()); sb.append(NEWLINE);
			return sb.toString().replace("_x0020", " ");
		}
		
		public int compareTo(WebApp other)
		{
			// setInstrumentation numbers the applications in this name order.
			return this.name.compareTo(other.name);
		}
		
		public int hashCode()
		{
			return name.hashCode();
		}
		
		public boolean equals(Object other)
		{
			WebApp o = (WebApp) other;
			return this.name.equals(o.name);
		}
	}

	
	public String toString()
	{
		StringBuffer buff = new StringBuffer();
		for (WebApp app : this.apps)
		{
			buff.append(app.toString());
			buff.append(NEWLINE);
		}
		
		return buff.toString().replace("_x0020", " ");
	}
		
	public void addApplication(WebApp app)
	{
		this.apps.add(app);
	}

	public Collection<WebApp> getApplications()
	{
		return this.apps;
	}

	
	public class DataSource
	{
		String url;
		String user;
		
		DataSource(String url, String user) { this.url = url; this.user = user; }
		/**
		 * Two data sources are equal when their URL and user match, compared through their
		 * combined string form.
		 */
		public int hashCode() { return toString().hashCode(); }
		public String toString()
		{
			return url + ", (user:" + user + ")";
		}
		public boolean equals(Object other)
		{
			DataSource o = (DataSource) other;
			return this.toString().equals(o.toString());
		}

	}
	
	public void addDB(DataSource db)
	{
		this.dbs.add(db);
	}

	private void addPathsToServers(HashMap<String, String> paths, HashMap<String, StringBuffer> serverSources)
	{
		// The keys of an application's source paths are server names. Each server's buffer joins
		// its paths with ';', so "/b" followed by "/a" gives "/b;/a", which becomes the -list
		// argument of that server's script.
		for (String serverName : paths.keySet()) 
		{
			StringBuffer sb = serverSources.get(serverName);
			if (sb == null)
			{
				sb = new StringBuffer();
				serverSources.put(serverName, sb);
			}
			boolean first = sb.length() == 0;
			if (!first)
			{
				sb.append(";");
			}
			sb.append(paths.get(serverName));
		}
	}

	private void instrument(WebServerActionsInterface ws, List<WebApp> apps, File f, String actionStr, boolean interactive) throws Exception
	{
		String instApps;
		String deployApps;

		// Asks two y/n questions, and any reply starting with y or Y counts as yes. In
		// non-interactive mode both steps run.
		if (interactive)
		{
			Scanner scanner = new Scanner(System.in);
			System.out.println("");
			System.out.println(actionStr + " chosen applications? (y/n)");
			instApps = scanner.nextLine();
			System.out.println("redeploy applications? (y/n)");
			deployApps = scanner.nextLine();
		}
		else
		{
			deployApps = "y";
			instApps = "y";
		}
		
		if (instApps.toLowerCase().startsWith("y"))
		{
			System.out.println("executing " + f.getAbsoluteFile().toString());
			// f is the single script written by setInstrumentation; it runs through
			// Utils.runCommandLine and its output is printed.
			System.out.println(Utils.runCommandLine(f.getAbsoluteFile().toString()));							
		}
		if (deployApps.toLowerCase().startsWith("y"))
		{
			for (WebApp app : apps)
			{
				// Only applications marked during selection are redeployed, each one through the
				// server's own connection.
				if (app.shouldInstrument)
				{
					System.out.println("redeploying " + app.name);
					ws.redeployApplication(ws.getConnection(), app);
				}
			}						
		}
		
	}
	
	/**
	 * Expects apps to have been filled by the detect step. After the call, shouldInstrument is set
	 * on each chosen application.
	 */
	public void setInstrumentation(WebServerActionsInterface ws, String i3Root, String instanceName, String instanceID, HashSet<String> appsToHandle, ACTION action) throws Exception
	{
		HashMap<String, StringBuffer> serverSources = new HashMap<String, StringBuffer>(); 
		Scanner scanner = new Scanner(System.in);
		String reply = "";

		// remove 'empty' applications (those without source paths / without target servers or clusters)
		ArrayList<WebApp> validApps = new ArrayList<WebApp>(); 
		for (WebApp app : apps)
		{
			if (app.sourcePaths.size() != 0 && (app.targetServers.size() != 0 || app.targetClusters.size() != 0))
			{
				validApps.add(app);
			}
		}
				
		ArrayList<WebApp> sortedApps = new ArrayList<WebApp>(validApps);
		Collections.sort(sortedApps);
		int i = 1;
		System.out.println("these are the WEB applications in your domain:");
		for (WebApp app : sortedApps)
		{
			System.out.println(i + ") " + app.name + " (site-name=" + app.contextRoot + ")");
			// Matching predefined names become their list numbers, so the second and fifth entries
			// give "2,5,"; StringTokenizer ignores the trailing comma.
			if (appsToHandle != null && appsToHandle.contains(app.name))
			{
				reply += i + ",";
			}
			i++;
		}		 
		
		String actionStr = (action == ACTION.INSTALL) ? "instrument" : "uninstrument";
		// If a predefined list matches no application, the user is prompted anyway, but instrument
		// later runs non-interactively because appsToHandle is not null.
		if (reply.length() == 0) // no predefined app list
		{
			System.out.println("select the applications to " + actionStr + " (comma separated numbers):");
			reply = scanner.nextLine();			
		}

		HashSet<Target> serversToInstrument = new HashSet<Target>();
		String contextRoot = null;
		WebApp app;
		System.out.println("you chose to " + actionStr + " the application(s):");
		// user can chose to instrument one or multiple applications, all the servers (nodes) of all chosen applications will be instrumented
		StringTokenizer st = new StringTokenizer(reply, ",");
		while (st.hasMoreTokens())
		{
			String token = st.nextToken();
			// Numbers are 1-based; a non-numeric or out-of-range entry throws before any script is
			// written.
			int id = Integer.valueOf(token).intValue() - 1;
			app = sortedApps.get(id);
			app.shouldInstrument = true;
			// in case we are choosing more than one application, chose the application with the shortest context root.
			// this root is not necessarily the application name.
			if (contextRoot == null || app.contextRoot.length() < contextRoot.length())
			{
				// For example, choosing "/shop/admin" and then "/shop" leaves "/shop".
				contextRoot  = app.contextRoot;
			}
			addPathsToServers(app.sourcePaths, serverSources);
			
			System.out.println(app.name);
			// This is a set, so a server shared by several chosen applications is held once.
			serversToInstrument.addAll(app.getAllTargetServers());
		}
				
		System.out.println(""); 
		
		// sb is reset for each server, so each script holds only its own commands.
		StringBuffer sb = new StringBuffer();
		String webDescModScriptName = Utils.getLocalizedScriptName("products/www/install/psww_web_desc_modify.sh");
		File f = null;
		File d = new File("products/www/install/topology");
		// A plain file that has the directory's name is deleted so that the directory can be
		// created.
		if (!(d.exists() && d.isDirectory()))
		{
			d.delete();
			d.mkdir();
		}
		
		for (Map.Entry<String, StringBuffer> e : serverSources.entrySet())
		{
			sb.setLength(0);
			String scriptName;
			if (action == ACTION.INSTALL)
			{
				String serverName = "";
				// An install with more than one server appends the server name, as in
				// instrument_1111_srv1.bat, while a single server gets instrument_1111.bat.
				// Outside Windows the extension becomes .sh.
				if (serverSources.size() > 1) { serverName = "_" + e.getKey(); }
				scriptName = Utils.getLocalizedScriptName(d.getAbsolutePath() + "/instrument_" + instanceID + serverName + ".bat");
				sb.append(webDescModScriptName + " ");
				sb.append("-replace -s -di -proxy ");
				sb.append("-i3root " + i3Root + " -instanceId " + instanceID + " ");
			}
			else
			{
				scriptName = Utils.getLocalizedScriptName(d.getAbsolutePath() + "/uninstrument_" + instanceID + ".bat");
				sb.append(webDescModScriptName + " ");
				sb.append("-replace -removeAll ");
			}
			sb.append("-list ");
			// The joined paths are quoted as one argument, for example -list "/b;/a".
			sb.append("\"" + e.getValue() + "\"");
			f = Utils.createFileWithContent(scriptName, sb.toString());
			
			if (!IS_OS_WINDOWS)
			{
				// Makes the script executable on systems other than Windows.
				Runtime.getRuntime().exec("chmod 755 " + scriptName);
			}
			
			System.out.println("created p4web " + actionStr + "ation script: " + f.getAbsoluteFile());
		}
		
		System.out.println("");		
		System.out.println("1111 " + webDescModScriptName);
		// Runs automatically only when the modify script exists and exactly one script was
		// written, so f is that script. Interactive mode is used when no predefined list was
		// given.
		if (!new File(webDescModScriptName).exists() || (serverSources.size() != 1))
		{
				System.out.println("You can run the scripts created under the 'install' directory from '" + i3Root + "' to " + actionStr + " the instance");
		}
		else
		{
			instrument(ws, sortedApps, f, actionStr, appsToHandle == null);
		}
		
		System.out.println("");		
		System.out.println("Update the application context path to '" + contextRoot + "' (by executing the relevant action item)");
	
	}
}
