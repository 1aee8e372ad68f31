/*
 * Reports facts about the local operating system. The constructor picks a Windows or Unix flavor
 * once, and the extension, separator, newline and comment getters all delegate to that flavor
 * object. The OS type is produced by FactoryOsType from the Java OS property on each call.
 * getModel combines that type with the lower-cased os.arch property to return one of the MODEL
 * constants.
 */
package com.sydalia.shared.util.os;

import com.sydalia.infra.setup.core.types.os.flavors.OsFlavor;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorUnix;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorWindows;
import com.sydalia.infra.setup.core.types.os.types.FactoryOsType;
import com.sydalia.infra.setup.core.types.os.types.OsType;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

public class LocalOsDetails
{
    /**
     * Each type string is the package name of a FactoryOsType constant, the same form that
     * getOsTypeString returns, so getModel can compare them with equals.
     */
    public static final String TYPE_WIN
        = FactoryOsType.WIN.getPackageName();
    public static final String TYPE_AIX
        = FactoryOsType.AIX.getPackageName();
    public static final String TYPE_HP
        = FactoryOsType.HP.getPackageName();
    public static final String TYPE_LINUX
        = FactoryOsType.LINUX.getPackageName();
    public static final String TYPE_SUNOS
        = FactoryOsType.SUNOS.getPackageName();
    public static final String TYPE_SUNOS_X86
        = FactoryOsType.SUNOS_X86.getPackageName();
    
    /**
     * These are the values getModel returns; the Windows AMD64 and IA64 values are upper case
     * while the Linux and HP ones are lower case.
     */
    public static final String MODEL_HP_IA64 = "ia64";
    public static final String MODEL_HP_PA_RISC = "pa-risc";
    public static final String MODEL_WIN_32 = "x86";
    public static final String MODEL_WIN_AMD64 = "AMD64";
    public static final String MODEL_WIN_IA64 = "IA64";
    public static final String MODEL_LINUX_32 = "i686";
    public static final String MODEL_LINUX_AMD64 = "x86_64";
    public static final String MODEL_LINUX_IA64 = "ia64";
    
    private OsFlavor m_flavor;
    
    public LocalOsDetails()
    {
        // Any system that LocalOsDetailsPlain does not report as Windows gets the Unix flavor.
        if (LocalOsDetailsPlain.isWindows())
            m_flavor = new OsFlavorWindows();
        else
            m_flavor = new OsFlavorUnix();
    }
    
    /**
     * Both checks reflect the flavor chosen in the constructor, which is not reassigned
     * afterwards.
     */
    public boolean isWindowsMachine()
    {
        return (m_flavor instanceof OsFlavorWindows);
    }
    
    public boolean isUnixMachine()
    {
        return (m_flavor instanceof OsFlavorUnix);
    }
    
    public String getScriptExtension()
    {
        return m_flavor.getScriptExtension();
    }
    public String getBinaryExtension()
    {
        return m_flavor.getBinaryExtension();
    }
    public String getPathSeparator()
    {
        return m_flavor.getPathSeparator();
    }
    
    public OsFlavor getOsFlavor()
    {
        return m_flavor;
    }
    
    /**
     * @return {@link OsType} according to the java OS type property
     */
    public OsType getOsType() throws PssInternalException
    {
        // A new OsType is produced on each call rather than cached.
        return new FactoryOsType().produceByJavaProperty();
    }
    
    /**
     * @return OS type string as it comes from OsType.getPackageName()
     */
    public String getOsTypeString() throws PssInternalException
    {
        return getOsType().getPackageName();
    }
    
    /**
     * Translates from the os.arch property into 64 bit/32 bit/etc
     * @return one of the supported models.
     */
    public String getModel() throws PssInternalException
    {
        String type = getOsTypeString();
        String model = System.getProperty("os.arch");
        
        // Lower-casing lets values such as "AMD64" or "X86_64" match the lower-case names checked
        // below.
        if (model != null)
            model = EnhancedString.lower(model);
            
        if (type.equals(TYPE_WIN))
        {
            // The mapping is by exact arch names: on Windows and Linux "x86_64" and "amd64" are
            // reported as the AMD64 model and "ia64" as IA64.
            if (model.equals("amd64") || model.equals("x86_64"))
                return MODEL_WIN_AMD64;
            else if (model.equals("ia64"))
                return MODEL_WIN_IA64;
            else if (model.equals("x86"))
                return MODEL_WIN_32;
        }
        else if (type.equals(TYPE_LINUX))
        {
            // Example: Linux with os.arch "amd64" returns "x86_64", and both "i386" and "x86"
            // return "i686".
            if (model.equals("amd64") || model.equals("x86_64"))
                return  MODEL_LINUX_AMD64;
            else if (model.equals("ia64"))
                return MODEL_LINUX_IA64;
            else if (model.equals("x86") || model.equals("i386"))
                return MODEL_LINUX_32;
        }
        else if (type.equals(TYPE_HP))
        {
            // HP matching uses contains, so any arch string holding "pa_risc" or "ia64" qualifies;
            // for example "ia64n" maps to "ia64".
            if (model.contains("pa_risc"))
                return MODEL_HP_PA_RISC;
            else if (model.contains("ia64"))
                return MODEL_HP_IA64;
        }
        
        // Reached for every type without a branch above, such as AIX or SunOS, and for any arch a
        // branch does not recognise; the message carries both values.
        throw new InfraException(
            null, "model detection failed for type " + type + " model " + model);
    }    
    
    /**
     * @return new line character depending on the OS.
     */
    public String getNewLine()
    {
        return m_flavor.getNewLine();
    }
    
    /**
     * @return jars separator of the current o/s (e.g. ";" or ":").
     */
    public String getJarsSeparator()
    {
        return m_flavor.getJarsSeparator();
    }
    
    /**
     * @return String for marking comment in an OS-recognized script(shell or bat)
     */
    public String getScriptComment()
    {
        return m_flavor.getScriptComment();
    }
    
    
}
