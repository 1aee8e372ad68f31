/*
 * Builds a Topology for WebSphere from an XML file written by an external script, not from a live
 * connection. detect calls connectWAS, which can run the script with the root directory, user and
 * password, and then parses result.xml. getAll treats each child of the applications element as an
 * application, read from its targets and web-modules children. One map of servers and one of
 * clusters, keyed by key(), are shared across all applications so the same server or cluster is
 * reused. Redeploy is not supported and only prints a message.
 */
package com.sydalia.ifweb.install.J2EEDetect;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class WebSphereConnect implements WebServerActionsInterface {
	
	public class WASConnection implements ConnectionInterface {
		Document doc;
		
		public WSType getType() {return WSType.WEBSPHERE;}
		public JMXConnector getJMXConnector() {return null;}
		public MBeanServerConnection getMBeanServerConnection() {return null;}
		public Object getXML() {return doc;}
	}
	
	WASConnection conn;
	static final String APPS = "applications";
	static final String TARGETS = "targets";
	static final String MODULES = "web-modules";
	
	public static Document getDocumentFromFile(String sFilePath) throws Exception {
		File file = new File(sFilePath);
		// The parser has external general and parameter entities and external DTD loading turned
		// off; parse and I/O errors propagate to the caller.
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder.build(file);
	}
	
	WASConnection connectWAS(String wasRootDir, String user, String pass, boolean connect) throws Exception {
		WASConnection conn = new WASConnection();
		String cmd;
		// When connect is false the script is not run and the existing result.xml is read as it
		// stands.
		if (connect) {
			//arguments 0: websphere root dir 1: user name 2: password
			cmd=Utils.getLocalizedScriptName("./products/www/install/topology/connect/wasconnect.bat")+" "+wasRootDir+" "+user+" "+pass;
			Utils.runCommandLine(cmd);		
		}
		//result file is hardcoded
		conn.doc =getDocumentFromFile("./products/www/install/topology/result.xml");
		//return doc in WASConnection
		return conn;
	}
	/**
	 * Returns the trimmed text of the named child, or defaultValue when there is no such child;
	 * e.g. a missing "port" gives "0" in setPort.
	 */
	String getChildValue(Element e, String name, String defaultValue) {
		Element c=e.getChild(name);
		if (c!=null)
			return c.getValue().trim();
		else
			return defaultValue;	
	}
	/**
	 * Each listen-address overwrites host, port and isSSL, and the loop stops at the first
	 * non-secure one, so a plain address is preferred; if all are secure the last one stays. A
	 * missing port becomes 0 and is printed with the host and server name; a non-numeric port
	 * throws NumberFormatException.
	 */
	void setPort(Element e, Topology.Target t) {
		List<Element> ports = e.getChildren("listen-address");
		for (Element ePort:ports) {
			String host = getChildValue(ePort, "host", "*");
			String port = getChildValue(ePort, "port", "0");
			boolean secure = "true".equalsIgnoreCase(getChildValue(ePort, "secure", null));
			
			t.host = host;
			t.port = Integer.parseInt(port);
			t.isSSL = secure;
			if (t.port==0)
				System.out.println(host+","+t.name);
			if (!secure)
				break;
		}
	}
	void setApplicationTargets(Topology t, Topology.WebApp app, 
			List<Element> eTargets, HashMap<String,Topology.Target> servers, HashMap<String,Topology.Cluster> clusters) {
		// Each target element is named after its node; its host child becomes physicalNames[0],
		// which also keys the application's source path for that host.
		for (Element e:eTargets) {
			Topology.Target target = t.new Target();
			Element eAppServer=e.getChild("application-server");
			target.physicalNames=new String[] {getChildValue(e, "host", null)}; 
			target.nodeName = e.getName().trim();
			target.name = getChildValue(eAppServer, "name",null); 
			
			String path=Utils.getLocalizedScriptName(getChildValue(e, "path", null));
			app.sourcePaths.put(target.physicalNames[0], path);
			
			setPort(eAppServer, target);
			// The first Target seen for a key stays in the map, and cluster membership below uses
			// that stored instance.
			if (!servers.containsKey(target.key()))
				servers.put(target.key(),target);
			

			String clusterName=getChildValue(eAppServer, "cluster", null);
			if (clusterName!=null) {
				Topology.Cluster cluster = t.new Cluster();
				cluster.nodeName = target.nodeName;
				cluster.name = clusterName;
				
				// One Cluster object per key is shared by all applications, so servers accumulate
				// in it; the contains check keeps a server from being added twice.
				if (!clusters.containsKey(cluster.key()))
					clusters.put(cluster.key(),cluster);
				else
					cluster = clusters.get(cluster.key());
				Topology.Target server = servers.get(target.key());
				if (!cluster.servers.contains(server))
					cluster.servers.add(server);
				
				app.targetClusters.put(cluster.key(), cluster);
			} else {
				app.targetServers.put(target.key(), target);
			}
		}
	}
	/**
	 * Module names come from element names, the context root defaults to "/" and the path loses
	 * its last comma-separated token; app.contextRoot becomes the shortest context root, as in the
	 * WebLogic reader.
	 */
	void setApplicationModules(Topology t, Topology.WebApp app, List<Element> eModules) {
		app.contextRoot = null;
		for (Element e:eModules) {
			Topology.WebModule module = t.new WebModule();
			module.name = e.getName().trim();
			module.setContextRoot(getChildValue(e,"context-root","/")); 
			module.path = getChildValue(e, "path",null);
			if (module.path!=null)
				module.path = Utils.removeLastToken(module.path, ','); //drop the last comma-separated token
			
			if (app.contextRoot==null || module.getContextRoot().length()<app.contextRoot.length())
				app.contextRoot = module.getContextRoot();
			app.modules.add(module);
		}		
	}
	
	private void getAll(WASConnection conn, Topology t) {
		Document doc=(Document)conn.getXML();
		
		Element	root = doc.getRootElement();
		// The root must have an applications child and each application must have targets and
		// web-modules children, or getChild returns null and the next call throws.
		List<Element> eApps = root.getChild(APPS).getChildren();
		HashMap<String, Topology.Target> servers = new HashMap<String, Topology.Target>();
		HashMap<String, Topology.Cluster> clusters = new HashMap<String, Topology.Cluster>();
		
		for (Object o: eApps) {
			Element eApp=(Element)o;
			Topology.WebApp app = t.new WebApp();
			app.name = eApp.getName().trim();
			
			List<Element> eTargets =eApp.getChild(TARGETS).getChildren();
			setApplicationTargets(t, app, eTargets, servers, clusters);
			
			List<Element> eModules = eApp.getChild(MODULES).getChildren();
			setApplicationModules(t, app, eModules);
			
			t.addApplication(app);
		}
	}
	
	public void redeployApplication(ConnectionInterface connection, Topology.WebApp apl) throws Exception {
		System.out.println("redeployApplication not implemented");
	}	
	
	public ConnectionInterface getConnection() {
		return conn;
	}
	/**
	 * Data comes from a parsed file, so no network connection is held.
	 */
	public void closeConnection() throws IOException {
		// nothing to close
	}
	
	//arguments websphere root dir, user name, password
	public Topology detect(Main input) throws Exception { 
		System.out.println("Connecting to websphere... (this may take a few seconds)");

		conn =  connectWAS(input.wsRoot, input.username, input.password, input.bConnect);

		Topology t = new Topology(Topology.WS_TYPE.WEBSPHERE);
		getAll(conn, t);
		
		return t;
	}	
}
