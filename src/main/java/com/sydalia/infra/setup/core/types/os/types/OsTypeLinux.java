/*
 * Describes Linux as a Unix-flavored OS type named "Linux" with no self-extract suffix, and maps a
 * CPU model to a hardware model string.
 */
package com.sydalia.infra.setup.core.types.os.types;

import com.sydalia.infra.setup.core.types.os.flavors.OsFlavor;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorUnix;

public class OsTypeLinux extends OsType
	{
	public static final String MODEL_LINUX_32 = "i686";
	public static final String MODEL_LINUX_IA64 = "ia64";
	public static final String MODEL_LINUX_AMD64 = "x86_64";
	
    public OsTypeLinux()
		{
		super("Linux");
		}
    
    public String getPackageName()
		{
		return "Linux";
		}
    
    public OsFlavor getOsFlavor()
		{
		return new OsFlavorUnix();
		}
	
    public String getPackageSelfExtractSuffix()
    	{
		return "";
		}


    public String getOsHardwareModel(CpuModel cpu)
		{
		// AMD gives "x86_64"; any other CPU model, whether ITANIUM or PU_RISC, gives "ia64".
		if (cpu.equals(CpuModel.AMD))
			return MODEL_LINUX_AMD64;
		
		return MODEL_LINUX_IA64;
		}
	}
