/*
 * Boots a standalone server. startFocal captures the default time zone, initializes configuration
 * under the name "FP", hooks up bootstrap tracing, routes System.out and System.err into trace
 * subsystems at DEBUG, registers itself for shutdown notification and initializes I3Manager, then
 * passes start arguments to Catalina's Bootstrap. performShutdown later sends the matching stop
 * arguments with the same server.xml path. Any Throwable during startup is printed and logged at
 * ERROR rather than propagated.
 */
package com.sydalia.javaperf.tomcat.startup;

import com.sydalia.javaperf.admin.I3Manager;
import com.sydalia.javaperf.lib.shutdown.ShutdownListener;
import com.sydalia.javaperf.lib.shutdown.ShutdownManager;
import com.sydalia.javaperf.trace.LatentBootstrapTraceHandler;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.ConfigManager;

import java.util.TimeZone;

import org.apache.catalina.startup.Bootstrap;

public class GuiLauncher implements ShutdownListener {

    /**
     * Null until startFocal runs; getDefaultTimeZone then returns the JVM default as it was at
     * that moment, even if the default changes later.
     */
    private static TimeZone defaultTimeZone = null;
    private static Trace trace;

    public static void main(String[] args) {
       GuiLauncher launcher = new GuiLauncher();
       launcher.startFocal();
    }
    public void startFocal(){
        try {                               
            defaultTimeZone = TimeZone.getDefault();        
            trace = Trace.getInstance(GuiLauncher.class);
         
            // Set up all the subsystems. Everything gets initialized from one place here.
            trace.log(TraceLevel.INFO, "GuiLauncher - start focal began");          
            ConfigManager.initializeStandAloneConfiguration("FP");
            trace.log(TraceLevel.INFO, "GuiLauncher: after ConfigManager initialization");
            LatentBootstrapTraceHandler.getInstance().attachToTrace();
            trace.log(TraceLevel.INFO, "GuiLauncher: attached to trace");           
            // nullable is false, so a stream is returned even when DEBUG is off and setOut never
            // receives null. From here on, console output goes to the trace subsystems, including
            // the printStackTrace in the catch below.
            System.setOut(Trace.getPrintStream("com.sydalia.javaperf.tomcat.STDOUT", TraceLevel.DEBUG, false));                  
            System.setErr(Trace.getPrintStream("com.sydalia.javaperf.tomcat.STDERR", TraceLevel.DEBUG, false));  
            trace.log(TraceLevel.INFO, "GuiLauncher: set SEDOUT and STDERR");
           
            // Registered before Catalina is started, so a shutdown arriving at any point after
            // startup reaches performShutdown.
            ShutdownManager.getInstance().addLastShutdownListener(this);
            trace.log(TraceLevel.INFO, "GuiLauncher: added LastShutdownListener");
            I3Manager.initializeI3Manager();            
            trace.log(TraceLevel.INFO, "GuiLauncher: initialized I3Manager");
            GuiLauncher.cleanupUninstalledExtensions();
            trace.log(TraceLevel.INFO, "GuiLauncher: after uninstalled extensions cleanup");
            
           
            String[] cmdArr = {"-config","conf/server.xml","start"};
            // The conf/server.xml path is relative to the working directory; performShutdown must
            // pass the same path for stop to address this server.
            Bootstrap.main(cmdArr);
            trace.log(TraceLevel.INFO, "GuiLauncher: after Catalina main");
                     
        }   
        catch (Throwable t) {
            t.printStackTrace();
            trace.log(TraceLevel.ERROR, "GuiLauncher failed to start up FP", t);
        }      
    }
    public static TimeZone getDefaultTimeZone() {
        return defaultTimeZone;     
    }

    private static void cleanupUninstalledExtensions() {
       
    }
    public void performShutdown() {
       try{
           
           String[] cmdArr2 = {"-config","conf/server.xml","stop"};
           Bootstrap.main(cmdArr2);
       }catch(Exception e){
           // Failures are logged and swallowed, so no exception escapes to the caller of
           // performShutdown.
           trace.log(TraceLevel.ERROR, "Exception in stopping catalina "+ e.getMessage(), e);
       }
    }
   
}
