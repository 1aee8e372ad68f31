/*
 * Abstract plug-in that acts as a factory for the RMI-side objects: command channels to a
 * collector, XML result wrappers, and instrumentation-list and copy-instrumentation-package
 * managers built from a list file name. getInstance fetches the plug-in registered as
 * "com.sydalia.javaperf.j2c.rmi" and casts it. A registered plug-in of any other type therefore
 * throws ClassCastException.
 */
package com.sydalia.javaperf.j2c.rmi;

import com.sydalia.javaperf.j2c.CopyInstrumentationPackageManager;
import com.sydalia.javaperf.j2c.InstrumentationListManager;
import com.sydalia.javaperf.plugin.AbstractPlugIn;
import com.sydalia.javaperf.plugin.PlugInManager;

import java.io.IOException;
import java.io.InputStream;

public abstract class J2CRMIPlugIn extends AbstractPlugIn
{
    public static J2CRMIPlugIn getInstance()
    {
        return (J2CRMIPlugIn)PlugInManager.getInstance().getPlugIn("com.sydalia.javaperf.j2c.rmi");
    }

    /**
     * Package-private, so only classes in this package, such as AbstractJ2CRMIPlugIn, can subclass
     * this directly.
     */
    J2CRMIPlugIn()
    {
        // prevent instantiation.
    }

    public abstract CollectorClientCommandChannel createCollectorClientCommandChannel(
            String socketString, String collectorHostName, int collectorPort);
    
    public abstract XMLResultWrapper createXMLResultWrapper(InputStream xmlIn) throws IOException;
       

    public abstract XMLResultWrapper createXMLResultWrapper(String xml) throws IOException;
    
    public abstract InstrumentationListManager createInstrumentationListManager(
                String h1InstrumentationListFileName) throws Exception;

    public abstract CopyInstrumentationPackageManager createCopyInstrumentationPackageManager(
                String h1InstrumentationListFileName) throws Exception;

}
