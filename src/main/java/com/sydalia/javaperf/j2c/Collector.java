/*
 * Abstract singleton front for the collector process. Each public static entry point forwards to
 * the current instance's matching protected abstract method, such as listen to listen0. That
 * instance lives in one static field. It is filled only through setInstance. getInstance asks the
 * plug-in manager for the "com.sydalia.javaperf.j2c" plug-in when the field is empty. main needs
 * the order startCollector, then listen. Native static methods expose collector status and the
 * reading and writing of connections, which are addressed by a long handle. A static initializer
 * installs the bootstrap trace handler when the class loads.
 */
package com.sydalia.javaperf.j2c;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.bootstrap.lib.trace.BootstrapTrace;
import com.sydalia.javaperf.plugin.PlugInManager;
import com.sydalia.javaperf.trace.LatentBootstrapTraceHandler;

import java.io.IOException;
import java.net.Socket;
import java.util.Iterator;

abstract public class Collector
{
    /**
     * Shared by every static delegator. It stays null until some code calls setInstance.
     */
    private static Collector instance;
    
    protected Collector()
    {
    }
    
    public String getJ2EEHomeDir()
    {
        // Returns the raw property value with no default applied.
        return BootstrapProperties.getInstance().getProperty("indepth.j2ee.home");
    }

    public String getCollectorMode()
    {
    	String mode = BootstrapProperties.getInstance().getProperty("j2c.mode");
    	// A null, empty or whitespace-only property falls back to "j2c". Any other value is
    	// returned untrimmed, so " rmi " stays " rmi ".
    	if (mode == null || mode.trim().length() == 0){
    		mode = "j2c";	// j2c is the default mode.
    	}
    	return  mode;
    }

    /**
     * Synchronized so that only one thread at a time runs the plug-in lookup. The lookup's return
     * value is discarded, so the result is non-null only if setInstance ran during or before it.
     * Otherwise null is returned and the static delegators fail with a NullPointerException.
     */
    public static synchronized Collector getInstance()
    {
        if (instance == null)
            PlugInManager.getInstance().getPlugIn("com.sydalia.javaperf.j2c");
        return instance;
    }
    
    /**
     * Installs the concrete collector that every later static call forwards to. Calling it again
     * redirects subsequent calls to the new instance.
     */
    public static void setInstance(Collector collector)
    {
        instance = collector;
    }
    
    private static void startCollector(String[] args) throws Exception
    {
        // Private, so it runs only from main, before listen.
        getInstance().startCollector0(args);
    }
    
    protected abstract void startCollector0(String[] args) throws Exception;
    
    public static void listen() throws Exception
    {
        getInstance().listen0();
    }
    
    protected abstract void listen0() throws Exception;
    
    public static boolean startConnection(String socketString, Socket socket, boolean sslFlag) throws Exception
    {
        return getInstance().startConnection0(socketString, socket, sslFlag);
    }
    
    protected abstract boolean startConnection0(String socketString, Socket socket, boolean sslFlag) throws Exception;
    
    public static void runConnection(Socket socket) throws Exception
    {
        getInstance().runConnection0(socket);
    }
    
    protected abstract void runConnection0(Socket socket) throws Exception;
    
    public static void stopConnection(Socket socket) throws Exception
    {
        getInstance().stopConnection0(socket);
    }
    
    protected abstract void stopConnection0(Socket socket) throws Exception;
    
    protected native static int getCollectorStatus0();
    
    protected native static int getConnectionType0(long connection);
    
    protected native static String getConnectionJVMID0(long connection);
    
    /**
     * Reads up to length bytes into bytes starting at offset start. The int result comes straight
     * from native code.
     */
    protected native static int readConnection0(long connection, byte[] bytes, int start, int length) throws IOException;
    
    protected native static void writeConnection0(long connection, byte[] bytes, int start, int length) throws IOException;
    
    abstract protected void sendLoggerCommand(String jvmid, String command) throws IOException;

    abstract public void sendArchiveAgentData(Object dataSource, String jvmid) throws IOException;
    
    abstract public void sendJvmConnectedMsg(String jvmId);
    
    abstract public void sendJvmDisconnectedMsg(String jvmId);
    
    abstract public Iterator getJVMIDs();
    
    abstract public boolean isJVMConnected(String jvmId);
    
    abstract public void setLoggerEnabled(String jvmid, boolean enable) throws IOException;

	public abstract void setAloggerEnabled(String jvmid, boolean enable) throws IOException;
    
    abstract public void startHeatseekerCollection(String jvmid) throws IOException;
    
    abstract public void stopHeatseekerCollection(String jvmid) throws IOException;
    
    abstract public void cancelHeatseekerCollection(String jvmid) throws IOException;
    
    abstract public void applyAdaptiveInstrumentation(String jvmid) throws Exception;
    
    abstract public void applyInstrumentation(String jvmid,String file) throws Exception;
    
    abstract public void shutdown() throws Exception;
    
    abstract public J2CJNI0 getJ2CJNI0();
    
    /**
     * Startup must complete before listen0 runs, because listening uses the state the concrete
     * collector set up in startCollector0.
     */
    public static void main(String[] args) throws Exception
    {
        startCollector(args);
        listen();
    }

    /**
     * Runs once at class load, before main or getInstance, so bootstrap trace output from then on
     * goes to the latent handler.
     */
    static
    {
        BootstrapTrace.setBootstrapTraceHandler(LatentBootstrapTraceHandler.getInstance());
    }
    
}
