/*
 * Describes Windows as an OS type with the Windows flavor: DB name "Windows", package name "WIN",
 * a ".exe" self-extract suffix and no ulimit requirement. It also maps a CPU model to a hardware
 * model string.
 */
package com.sydalia.infra.setup.core.types.os.types;

import com.sydalia.infra.setup.core.types.os.OsVersion;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavor;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorWindows;

public class OsTypeWindows extends OsType
	{
	public static final String MODEL_WIN_32 = "x86";
	public static final String MODEL_WIN_IA64 = "IA64";
	public static final String MODEL_WIN_AMD64 = "AMD64";
	
	public static final OsVersion VERSION_VISTA = new OsVersion("6.0");
	
    public OsTypeWindows()
		{
		super("Windows");
		}

    public String getPackageName()
		{
		return "WIN";
		}
    
    public OsFlavor getOsFlavor()
		{
		return new OsFlavorWindows();
		}

    public String getPackageSelfExtractSuffix()
		{
		return ".exe";
		}
    
    protected String getCodeForTranslation()
		{
		return "Windows";
		}
	
	public String getOsHardwareModel(CpuModel cpu)
		{
		// AMD gives "AMD64"; any other CPU model, including ITANIUM and PU_RISC, gives "IA64".
		if (cpu.equals(CpuModel.AMD))
			return MODEL_WIN_AMD64;
		
		return MODEL_WIN_IA64;
		}
	
	public boolean isUlimitRequired()
		{
		return false;
		}
	}
