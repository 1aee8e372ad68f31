/*
 * Describes HP-UX as a Unix-flavored OS type with DB and package name "HP-UX" and no self-extract
 * suffix, and picks its hardware model from the CPU.
 */
package com.sydalia.infra.setup.core.types.os.types;

import com.sydalia.infra.setup.core.types.os.flavors.OsFlavor;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorUnix;

public class OsTypeHp extends OsType
	{
	public static final String MODEL_HP_PA_RISC = "pa-risc";
	public static final String MODEL_HP_IA64    = "ia64";
	
    public OsTypeHp()
		{
		super("HP-UX");
		}

    public String getPackageName()
		{
		return "HP-UX";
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
		// ITANIUM gives "ia64"; every other CPU model, AMD included, falls back to "pa-risc".
		if (cpu.equals(CpuModel.ITANIUM))
			return MODEL_HP_IA64;
		
		return MODEL_HP_PA_RISC;
		}
	}
