/*
 * Entry point that parses command-line flags into fields, picks the WebLogic or WebSphere
 * connector, has it detect a Topology, and then writes and possibly runs the instrumentation or
 * uninstrumentation scripts for the chosen applications. The Main instance itself is passed to
 * detect, so its fields carry the parsed settings to the connector.
 */
package com.sydalia.ifweb.install.J2EEDetect;

import com.sydalia.end2end.shared.E2EUtils;

import java.io.File;
import java.util.HashSet;

public class Main
{
	// defaults are used for ease debugging
	String wsRoot = ".";
	String i3Root = ".";
    String instanceName = "myInstanceName";
    String instanceID = "1111";
    /**
     * Stays null unless -host is given.
     */
    String hostname;
    String port = "7001";
    String username = "weblogic";
    String password = "weblogic";
    boolean bInstall = true;
    boolean bConnect = true;
    /**
     * Null unless -applications is given; Topology treats null as a request to prompt the user.
     */
    HashSet<String> appsToHandle;
    
    /**
     * Null when -ws-type is absent, and main then handles that case as WebSphere.
     */
    Topology.WS_TYPE wsType; 
    
    private HashSet<String> populateAppsList(String apps)
    {
    	// Brackets become spaces so that trim removes them: "[a,b;c]" becomes "a,b;c", which is
    	// then split on commas and semicolons.
    	apps = apps.replace('[', ' ');
    	apps = apps.replace(']', ' ');
    	apps = apps.trim();
    	String[] list = E2EUtils.tokenizeString(apps, ",;");
    	appsToHandle = new HashSet<String>(list.length);
    	for (String app : list)
    	{
    		appsToHandle.add(app);
    	}
    	return appsToHandle;
    }
    
    Main(String[] args)
    {
    	for (int i = 0; i < args.length; i++)
    	{
	    	// Each value flag consumes the following argument through ++i, so it must not be the
	    	// last argument; the remaining tests in the same pass then compare against that
	    	// consumed value.
	    	if (args[i].equalsIgnoreCase("-i3-root")) {i3Root = args[++i]; }    		
	    	if (args[i].equalsIgnoreCase("-ws-root")) {wsRoot = args[++i]; }
	    	if (args[i].equalsIgnoreCase("-ws-type"))
	    	{
	    		String type = args[++i];
	    		// Any value other than weblogic, ignoring case, selects WebSphere.
	    		wsType = type.equalsIgnoreCase("weblogic") ? Topology.WS_TYPE.WEBLOGIC : Topology.WS_TYPE.WEBSPHERE;
	    	}
	    	
	    	if (args[i].equalsIgnoreCase("-instanceID")) {instanceID = args[++i]; }
	    	if (args[i].equalsIgnoreCase("-instanceName")) {instanceName = args[++i]; }
	    	
	    	if (args[i].equalsIgnoreCase("-host")) {hostname = args[++i]; }
	    	if (args[i].equalsIgnoreCase("-port")) {port = args[++i]; }
	    	if (args[i].equalsIgnoreCase("-user")) {username = args[++i]; }
	    	if (args[i].equalsIgnoreCase("-pass")) {password = args[++i]; }
	    	if (args[i].equalsIgnoreCase("-install")) {bInstall = true; }
	    	if (args[i].equalsIgnoreCase("-uninstall")) {bInstall = false; }
	    	if (args[i].equalsIgnoreCase("-noconnect")) {bConnect = false; }
	    	if (args[i].equalsIgnoreCase("-applications") && i + 1 < args.length) { appsToHandle = populateAppsList(args[++i]); }
    	}
    	// The default "." is replaced by the absolute working directory followed by a backslash.
    	if (i3Root.equals("."))
    	{
    		i3Root = new File("").getAbsolutePath() + "\\";
    	}    	
    }
    
	public static void main(String[] args) throws Exception
	{
		Main input = new Main(args);
		WebServerActionsInterface ws;		
		Topology t;
		if (input.wsType == Topology.WS_TYPE.WEBLOGIC)
		{
			ws = new WebLogicConnect();
			t = ws.detect(input);
		}
		else
		{
			ws = new WebSphereConnect();
			t = ws.detect(input);
		}
		
		Topology.ACTION action = input.bInstall ? Topology.ACTION.INSTALL : Topology.ACTION.UNINSTALL; 
		t.setInstrumentation(ws, input.i3Root, input.instanceName, input.instanceID, input.appsToHandle, action); 
	}

}
