/*
 * Connects to a WebLogic domain over JMX with the t3 protocol and turns what it finds into a
 * Topology of servers, web applications, clusters and JDBC data sources; it can also redeploy an
 * application and run configuration edit sessions. detect opens a "domainruntime" connection,
 * keeps it in conn, prints the domain, reads data sources, then calls getAll. getAll realizes each
 * server runtime and the applications running on it, and afterwards links every application to its
 * targets through a map of servers keyed by name. An edit session uses its own "edit" connection:
 * startEditSession must come first and endEditSession saves, activates and closes it.
 */
package com.sydalia.ifweb.install.J2EEDetect;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.management.Attribute;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

public class WebLogicConnect implements WebServerActionsInterface {

	//special MBean Server instances
	private static final ObjectName service;
	/**
	 * Root MBeans of the domain runtime service and the edit service; domain-wide lookups here
	 * start from one of them. They are built in the static block because the ObjectName
	 * constructor throws a checked exception.
	 */
	private static final ObjectName editService;
	
	static {
		try {
			service = new ObjectName("com.bea:Name=DomainRuntimeService," +
						"Type=weblogic.management.mbeanservers.domainruntime." +
					    "DomainRuntimeServiceMBean");
			editService = new ObjectName("com.bea:Name=EditService,"+
					    "Type=weblogic.management.mbeanservers.edit."+
						"EditServiceMBean");
		} catch (MalformedObjectNameException e) {
			// The names are constants, so a malformed name is treated as a programming error and
			// class loading fails.
			throw new AssertionError(e.getMessage());
		}
	}
		
	
	/**
	 * Holds the JMX connector and its MBeanServerConnection; getXML returns null because WebLogic
	 * data is read through JMX, not from an XML document.
	 */
	public class WLConnection implements ConnectionInterface {
		JMXConnector connector;
		MBeanServerConnection connection;
		
		public WSType getType() {return WSType.WEBLOGIC;}
		public JMXConnector getJMXConnector() {return connector;}
		public MBeanServerConnection getMBeanServerConnection() {return connection;}
		public Object getXML() {return null;}
	}
	
	/**
	 * Set only by detect; getConnection and closeConnection read it, so they depend on detect
	 * having run.
	 */
	WLConnection conn;
	//arguments hostname, port, username, password, MBean server name
	public WLConnection connectWL(String hostname, String portString, String username, String password, String MBeanServer) throws IOException,
			MalformedURLException {
		String protocol = "t3";
		// Integer.valueOf throws NumberFormatException for a non-numeric port string.
		Integer portInteger = Integer.valueOf(portString);
		int port = portInteger;
		String jndiroot = "/jndi/";
		// For example MBeanServer "edit" gives the JNDI path
		// /jndi/weblogic.management.mbeanservers.edit; detect passes "domainruntime" and
		// startEditSession passes "edit".
		String mserver = "weblogic.management.mbeanservers."+MBeanServer;
		JMXServiceURL serviceURL = new JMXServiceURL(protocol, hostname, port,
				jndiroot + mserver);

		// Connector environment: the login credentials plus the package that provides the t3
		// protocol client.
		Hashtable h = new Hashtable();
		h.put(Context.SECURITY_PRINCIPAL, username);
		h.put(Context.SECURITY_CREDENTIALS, password);
		h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,
				"weblogic.management.remote");
		
		WLConnection wlConn=new WLConnection(); 
		// connect fails with an IOException when the server cannot be reached or rejects the
		// login.
		wlConn.connector = JMXConnectorFactory.connect(serviceURL, h);
		wlConn.connection =  wlConn.connector.getMBeanServerConnection();
		
		return wlConn;
	}

	/**
	 * Reads the ServerRuntimes attribute of the domain runtime service, giving the runtime MBean
	 * of each running server.
	 */
	public static ObjectName[] getServerRuntimes(WLConnection conn) throws Exception {
        ObjectName on[] = (ObjectName[])conn.connection.
                getAttribute(service, "ServerRuntimes");
	  return on;
	}
		
    /*
     * Returns the ObjectNames of all the MBeans representing applications.
     */
    public static ObjectName[] getAppDeployments(WLConnection conn) throws Exception {

        // ObjectName of the domain configuration MBean
        ObjectName on = (ObjectName)conn.connection.
                getAttribute(service, "DomainConfiguration");     

        // Now get the ObjectName of the AppDeployments 
        ObjectName apps[] = (ObjectName[])conn.connection.
                getAttribute(on, "AppDeployments");

        return apps;
    }
	
	/**
	 * Dumps every attribute of obj to standard output; a failure reading one attribute prints
	 * "exception" for it and the loop goes on, while a failure in getMBeanInfo propagates.
	 */
	public static void printAttributes(WLConnection conn, ObjectName obj) throws Exception {
		MBeanAttributeInfo[] attributes= conn.connection.getMBeanInfo(obj).getAttributes();
		if (attributes.length==0)
			System.out.println("no attributes");
		for (MBeanAttributeInfo a:attributes) {
			Object name=a.getName();
			Object value;
			try {
				value= conn.connection.getAttribute(obj, a.getName());
			} catch (Exception ex) {
				value = "exception";
			}
			System.out.println("  "+name + "="+ value);
		}
	}
	
	/**
	 * For each MBean listed in obj's Targets attribute, prints its Name and Type and then all its
	 * attributes.
	 */
	public void getTargets(WLConnection conn, ObjectName obj) throws Exception {
		ObjectName[] targets=(ObjectName[])conn.connection.getAttribute(obj, "Targets");
		for (int i=0; i<targets.length; i++) {
			ObjectName server = targets[i];
			System.out.println("Target name = "+getName(conn, server));
			System.out.println("Target type = "+getType(conn, server));
			printAttributes(conn, server);
		}
	}
	/**
	 * Each canonical name is followed by a comma, the last one too: two names a and b give "a,b,",
	 * an empty array gives "".
	 */
	public String arrayToString(ObjectName[] array) {
		String str="";
		for (int i=0; i<array.length; i++){
			str+=array[i].getCanonicalName()+",";
		}
		return str;
	}
	/**
	 * The attribute value is cast to String, so a non-String attribute throws ClassCastException.
	 */
	private String getObjectNameAttr(WLConnection conn, ObjectName on, String attrName) throws Exception {
		return (String)conn.connection.
		getAttribute(on, attrName);		
		
	}
	public String getName(WLConnection conn, ObjectName obj) throws Exception {
		return getObjectNameAttr(conn,obj,"Name");
	}
	public String getType(WLConnection conn, ObjectName obj) throws Exception {
		return getObjectNameAttr(conn,obj,"Type");
	}
	
	/**
	 * Snapshot of an MBean's Type and Name attributes plus its canonical name and Location key
	 * property; instances order by Name alone.
	 */
	public class JMXObject implements Comparable<JMXObject> {
		String type;
		String name;
		String fullName;
		String location;
		ObjectName objectName;
		public JMXObject(WLConnection conn, ObjectName on) throws Exception {
			try {
				objectName=on;
				type = getType(conn, objectName);
				name = getName(conn, objectName);
				fullName = on.getCanonicalName();
				location = on.getKeyProperty("Location");				
			} catch (Exception ex) {
				// Dumps the MBean's attributes to help diagnose which read failed, then rethrows
				// the original exception.
				printAttributes(conn, on);
				throw ex;
			}
		}
		@Override
		public int compareTo(JMXObject arg0) {
			return name.compareTo(arg0.name);
		}
	}

	/**
	 * Reads the Servers attribute of a cluster MBean and adds to the cluster the Target found
	 * under each server's Name in allServers; a name not in the map adds null.
	 */
	public void linkServers(WLConnection conn, ObjectName objectName,
			HashMap<String, Topology.Target> allServers, Topology.Cluster cluster) throws Exception {
		ObjectName[] serversONs=(ObjectName[])conn.connection.getAttribute(objectName, "Servers");
		for (ObjectName on: serversONs) {
			String name=getName(conn, on);
			Topology.Target t=allServers.get(name);
			cluster.servers.add(t);
		}
		
	}

	public void setTargets(WLConnection conn, Topology t, Topology.WebApp app,
			HashMap<String, Topology.Target> servers) throws Exception {
		
		// realizeApplication stores the application's AppDeployment MBean here; an application
		// without one gets no targets.
		ObjectName deploymentObjectName= (ObjectName)app.externalData;
		if (deploymentObjectName==null)
			return;
		
		ObjectName[] ons=(ObjectName[])conn.connection.getAttribute(deploymentObjectName, "Targets");
		
		for (ObjectName on:ons) {
			String type=getType(conn, on);
			String name=getName(conn, on);
			
			// A target of type "Server", in any case, is looked up among the realized servers; a
			// Target with no data is created when it is not there; every other type goes through
			// the cluster path.
			if (type.equalsIgnoreCase("Server")) {
				Topology.Target target=servers.get(name);
				if (target==null) {
					target=t.new Target();
				}
				app.targetServers.put(target.key(), target);
			} else {
				
				// A new Cluster object is made for each application target, so two applications on
				// the same cluster hold separate Cluster objects.
				Topology.Cluster cluster = t.new Cluster();
				cluster.name = getName(conn, on);
				
				linkServers(conn, on, servers, cluster);
				
				app.targetClusters.put(cluster.key(), cluster);
			}
		}		
	}
	
	/**
	 * Only WebAppComponentRuntime components become modules. app.contextRoot ends as the shortest
	 * module context root, e.g. "/shop" and "/shop/admin" give "/shop"; resetting it to null first
	 * lets the first module always set it.
	 */
	void setApplicationModules(WLConnection conn, Topology t, Topology.WebApp app, ObjectName[] compRTs) throws Exception {
		app.contextRoot = null;
		for(ObjectName compON:compRTs) {
			String componentType=getType(conn, compON);
			
			if (componentType.equalsIgnoreCase("WebAppComponentRuntime")) {
				Topology.WebModule module = t.new WebModule();
				module.name=(String)conn.connection.getAttribute(compON, "ComponentName");
				module.setContextRoot((String)conn.connection.getAttribute(compON, "ContextRoot")); 
				module.path=(String)conn.connection.getAttribute(compON, "SourceInfo");
				app.modules.add(module);
				if (app.contextRoot==null || module.getContextRoot().length()<app.contextRoot.length())
					app.contextRoot = module.getContextRoot();
			}
		}
	}	
	/**
	 * Builds a WebApp from an application runtime MBean, returning null when the application has
	 * no web-app component, so getAll skips it.
	 */
	private Topology.WebApp realizeApplication(WLConnection conn, Topology t, ObjectName applicationRunTime) throws Exception {
		
		Topology.WebApp app = t.new WebApp();
		app.name = getName(conn, applicationRunTime);
		
		ObjectName[] compRTs = (ObjectName[])conn.connection.getAttribute(applicationRunTime, "ComponentRuntimes");
		setApplicationModules(conn, t, app,compRTs);
		
		if (app.modules.size()==0) return null;
		
		//find the deployment mbean (com.bea:Name=<app>,Type=AppDeployment,...)
	    Set<ObjectName> names = conn.connection.queryNames(new ObjectName("com.bea:Name="+
	        app.name+",Type=AppDeployment,*"),
	        null);
	    // The trailing ",*" in the query pattern matches extra key properties; only the first
	    // match is used, because of the break.
	    for (Iterator i=names.iterator();i.hasNext();) {
	    	ObjectName webDeploymentMBean=(ObjectName)i.next();
	    	
	    	//keep the deployment mbean as external data, needed to redeploy
	    	String path=(String)conn.connection.getAttribute(webDeploymentMBean, "AbsoluteSourcePath");
	    	// WebLogic yields one source path per application, so it is stored under the
	    	// empty-string key.
	    	app.sourcePaths.put("", path);
	    	app.externalData=webDeploymentMBean;
	    	break;
	    }
	    
		return app;
	}
	
	public Domain getDomain(WLConnection conn) throws Exception {
		// The DomainPending attribute of the domain runtime service gives the domain configuration
		// MBean read by Domain.
		ObjectName on = (ObjectName)conn.connection.getAttribute(service, "DomainPending");
		return new Domain(conn, on);
	}
	/**
	 * Adds the domain's admin server name, version, root directory and production-mode flag to the
	 * JMXObject fields.
	 */
	public class Domain extends JMXObject {
		String adminServerName, version, rootDir;
		boolean productionModeEnabled;
		
		public Domain(WLConnection conn, ObjectName on) throws Exception {
			super(conn, on);
			adminServerName = (String)conn.connection.getAttribute(on, "AdminServerName");
			version = (String)conn.connection.getAttribute(on, "DomainVersion");
			rootDir = (String)conn.connection.getAttribute(on, "RootDirectory");
			productionModeEnabled = (Boolean)conn.connection.getAttribute(
				on, "ProductionModeEnabled");			
		}
		/**
		 * Lists name, version, root dir and admin server, each followed by the platform line
		 * separator; the production-mode flag is not printed.
		 */
		public String toString() {
			StringBuffer sb=new StringBuffer();
			sb.append("Domain name: "+name);
			sb.append(System.getProperty("line.separator"));
			sb.append("version: "+version);
			sb.append(System.getProperty("line.separator"));
			sb.append("root dir: "+rootDir);
			sb.append(System.getProperty("line.separator"));
			sb.append("admin server: "+adminServerName);
			sb.append(System.getProperty("line.separator"));
			return sb.toString();
		}
	}
	/**
	 * Host and port come from the plain listen port when ListenPortEnabled is true; otherwise the
	 * SSL address and port are used and isSSL is set.
	 */
	private Topology.Target realizeServer(WLConnection conn, Topology t, ObjectName serverRT) throws Exception {
		Topology.Target server = t.new Target();
		server.name = getName(conn, serverRT);
		
		boolean unsecuredEnabled=(Boolean)conn.connection.getAttribute(serverRT, "ListenPortEnabled");
		if (unsecuredEnabled) {
			server.host=(String)conn.connection.getAttribute(serverRT, "ListenAddress");
			server.port=(Integer)conn.connection.getAttribute(serverRT, "ListenPort");
		} else {
			server.isSSL=true;
			server.host=(String)conn.connection.getAttribute(serverRT, "SSLListenAddress");
			server.port=(Integer)conn.connection.getAttribute(serverRT, "SSLListenPort");
		}
	    
		//find the server config mbean (com.bea:Name=<server>,Type=Server)
	    Set<ObjectName> names = conn.connection.queryNames(new ObjectName("com.bea:Name="+
	        server.name+",Type=Server,*"), null);
	    
	    // Each matching Server config MBean that has a Machine overwrites physicalNames with that
	    // machine's Addresses, so the last match wins; with no machine the field stays unset.
	    for (Iterator<ObjectName> i=names.iterator();i.hasNext();) {
	    	ObjectName serverON=i.next();
	    	
		    ObjectName machine=(ObjectName)conn.connection.getAttribute(serverON, "Machine");
		    if (machine!=null) {
		    	server.physicalNames=(String[])conn.connection.getAttribute(machine, "Addresses");
		    }
	    }
		return server;
	}
	
	/**
	 * Servers go into the name-keyed map while the runtimes are walked, and setTargets runs only
	 * after the loop so that every application resolves its targets against the full set of
	 * running servers.
	 */
	public void getAll(WLConnection conn, Topology t) throws Exception {
		ObjectName[] serverRTs = getServerRuntimes(conn);
		HashMap<String, Topology.Target> servers = new HashMap<String, Topology.Target>();
		for (ObjectName serverRT:serverRTs) {
			Topology.Target server = realizeServer(conn, t, serverRT);
			servers.put(server.name, server);	
			
            ObjectName[] appRT = (ObjectName[])conn.connection.
                getAttribute(serverRT, "ApplicationRuntimes");
            for (int x = 0, appLength = appRT.length; 
                    x < appLength; x++) {

            	Topology.WebApp app = realizeApplication(conn, t, appRT[x]);
            	if (app!=null)
            		t.addApplication(app);
            }			
        }
		for(Topology.WebApp app:t.getApplications())
			setTargets(conn, t, app, servers);
	}

    /**
     * The connection must be a WLConnection, or the cast throws ClassCastException.
     */
    public void redeployApplication(ConnectionInterface connection, Topology.WebApp apl) throws Exception {
    	
    	WLConnection conn=(WLConnection)connection;
    	
        ObjectName domainRuntime = (ObjectName) conn.connection
                .getAttribute(service, "DomainRuntime");
        
        // The DeployerRuntime under DomainRuntime is the MBean whose redeploy operation is invoked
        // below.
        ObjectName deployerRuntime = (ObjectName)conn.connection.getAttribute(domainRuntime, "DeployerRuntime");

        System.out.print("redeploying application '"+apl.name+"' on all servers");
        
        // The parameter values line up with the signature array: the application name, then null
        // for the DeploymentData and for the String argument.
        Object[] params = new Object[] { apl.name, null, null };
        String[] signature = new String[] { "java.lang.String", "weblogic.management.deploy.DeploymentData", "java.lang.String" }; 
        ObjectName task= (ObjectName)conn.connection.invoke(deployerRuntime, "redeploy", params, signature);
        // Polls the returned task's Running attribute once a second, printing a dot each time,
        // until the task stops.
        while ((Boolean)conn.connection.getAttribute(task, "Running")) {
        	try {
        		System.out.print(".");
        		Thread.sleep(1000);
        	} catch (InterruptedException ie) {
        	}
        }
        System.out.print("Done");
            
    }
	/**
	 * Holds the edit connection, the ConfigurationManager MBean and the domain configuration root
	 * returned by startEdit.
	 */
	public class WLEditSession {
		WLConnection conn;
		ObjectName domainConfigRoot, cfgMgr;
	}
	
	/**
	 * Opens a separate connection to the edit MBean server and takes the configuration edit lock,
	 * waiting up to 60000 ms for it and holding it for up to 120000 ms.
	 */
	public WLEditSession startEditSession(Main input) throws Exception {
		WLEditSession es = new WLEditSession();
		es.conn = connectWL(input.hostname, input.port, input.username, input.password, "edit");
		es.cfgMgr = (ObjectName)es.conn.connection.getAttribute(editService, "ConfigurationManager");
		try {
			es.domainConfigRoot = (ObjectName)es.conn.connection.invoke(
				es.cfgMgr, "startEdit",
			    new Object[]{new Integer(60000),
					 new Integer(120000)        
			    },
			    new String[]{"java.lang.Integer", "java.lang.Integer"}
			 );
		} catch (Exception ex) {
			// Every failure of startEdit is reported as another user holding the lock, and the
			// finally block does the same when startEdit returned null; on success neither throw
			// happens.
			throw new Exception("Somebody else is editing already");
		} finally {
			if (es.domainConfigRoot==null)
				throw new Exception("Somebody else is editing already");
		}		
		return es;
	}
	
	/**
	 * Saves pending changes, then activates them with a 120000 ms timeout and blocks in
	 * waitForTaskCompletion.
	 */
	public void endEditSession(WLEditSession es) throws Exception {
		long timeout = 120000;
		
		System.out.print("Activating changes...");
		es.conn.connection.invoke(es.cfgMgr, "save", null, null);

		ObjectName task = (ObjectName)es.conn.connection.invoke(
				es.cfgMgr, "activate",
		    		new Object[]{new Long(timeout)},
		    		new String[]{"java.lang.Long"}
		 );
		es.conn.connection.invoke(task, "waitForTaskCompletion", null, null);
		long startTime = (Long)es.conn.connection.getAttribute(task, "StartTime");
		long endTime = (Long)es.conn.connection.getAttribute(task, "CompletionTime");
		// Throw the exception if an error occurred during activation.
		Exception ex=(Exception)es.conn.connection.getAttribute(task, "Error");
		if (ex!=null) throw ex;
		System.out.print("Done");
		
		es.conn.connector.close();		
	}
	
	/**
	 * The value is always sent as a String, so this fits String-typed attributes.
	 */
	public void setAttribute(WLConnection conn, ObjectName on, String attrName, String attrValue) throws Exception {
		Attribute attr=new Attribute(attrName,attrValue);
		conn.connection.setAttribute(on, attr);
		System.out.println("Changed the value of attribute '"+attrName+"' to '"+attrValue+"'");
	}	
	/**
	 * Adds one DataSource per JDBCSystemResource config MBean that has a driver Url.
	 */
	private void setDataSources(WLConnection conn, Topology t) throws Exception {
	    //com.bea:Name=<name>,Type=JDBCSystemResource - jdbc datasource, each with multiple beans assosiated with it
		Set<ObjectName> connectionPools = conn.connection.queryNames(new ObjectName("com.bea:Type=JDBCSystemResource,*"), null);
		for (ObjectName on: connectionPools) {
			//go one more node to JDBCResource, JDBCDataSourceBean=>  JDBCDriverParams=>Url, Properties
			ObjectName jdbcDataSourceBean=(ObjectName)conn.connection.getAttribute(on, "JDBCResource");
			ObjectName driver=(ObjectName)conn.connection.getAttribute(jdbcDataSourceBean, "JDBCDriverParams");
			String url=(String)conn.connection.getAttribute(driver, "Url");
			if (url==null) //not interested in XA data sources
				continue;
			
			ObjectName p=(ObjectName)conn.connection.getAttribute(driver, "Properties");
			ObjectName[] props=(ObjectName[])conn.connection.getAttribute(p, "Properties");

			String userName = null;			
			// The user name is the Value of the property whose Name equals "user" in any case; if
			// several match the last one wins, and it stays null if none does.
			for (ObjectName pON:props) {
				String propName=(String)conn.connection.getAttribute(pON, "Name");
				if (propName.equalsIgnoreCase("user"))
					userName=(String)conn.connection.getAttribute(pON, "Value");
			}
			
			Topology.DataSource db = t.new DataSource(url, userName);
			t.addDB(db);
		}
	}
	
	/**
	 * Prints a header, then each data source's toString on its own line.
	 */
	public void printDBs(Collection<Topology.DataSource> dbs) {
		System.out.println("DataSources:");
		for(Topology.DataSource db: dbs) {
			System.out.println(db);
		}
	}
	public ConnectionInterface getConnection() {
		return conn;
	}
	public void closeConnection() throws IOException {
		// Needs detect to have set conn first.
		conn.connector.close();
	}
	//arguments hostname, port, username, password
	public Topology detect(Main input) throws Exception { 
		//try to connect
		Topology t = new Topology(Topology.WS_TYPE.WEBLOGIC);
	
		System.out.println("Connecting to weblogic... (this may take a few seconds)");

		// The connection is kept in conn after detect returns so that redeployApplication and
		// closeConnection can use it.
		conn = connectWL(input.hostname, input.port, input.username, input.password, "domainruntime");
		
		//get all
		Domain domain = getDomain(conn);
		System.out.println(domain);
		
		setDataSources(conn,t);
		
		getAll(conn,t);
		
		System.out.println(t);
		
		return t;	
	}
}
