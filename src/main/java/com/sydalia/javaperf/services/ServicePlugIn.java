package com.sydalia.javaperf.services;

import com.sydalia.javaperf.plugin.AbstractPlugIn;
import com.sydalia.javaperf.plugin.PlugInManager;
import com.sydalia.javaperf.services.encryption.EncryptionService;
import com.sydalia.javaperf.services.jvmcopy.JvmCopyService;
import com.sydalia.javaperf.services.password.PasswordService;

/**
 * This is the service plug-in class and interface.
 *
 */
public abstract
class ServicePlugIn
    extends AbstractPlugIn
{
    /**
     * Returns the (abstract) plug-in instance.
     */
    public static ServicePlugIn getInstance()
    {
        // The cast throws ClassCastException if the plug-in registered under this name is not a
        // ServicePlugIn. A null result passes the cast and is returned unchanged.
        return (ServicePlugIn) PlugInManager.getInstance().getPlugIn("com.sydalia.javaperf.services");
    }

    /**
     * Returns the password service instance as provided by this plug-in.
     */
    public abstract PasswordService getPasswordService();

    /**
     * Returns the encryption service instance as provided by this plug-in.
     */
    public abstract EncryptionService getEncryptionService()
        throws Exception
    ;

    /**
     * Returns the JVM-copy service instance as provided by this plug-in.
     */
    public abstract JvmCopyService getJvmCopyService()
        throws Exception
    ;
}
