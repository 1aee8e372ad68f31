/*
 * Describes SunOS on x86 as a Unix-flavored OS type whose DB and package name are both "SunOS_x86"
 * and whose suffix is empty. FactoryOsType returns it only when os.arch is exactly "x86".
 */
package com.sydalia.infra.setup.core.types.os.types;

import com.sydalia.infra.setup.core.types.os.flavors.OsFlavor;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorUnix;

public class OsTypeSunX86 extends OsType
	{
	public OsTypeSunX86()
		{
		super("SunOS_x86");
		}

	public String getPackageName()
		{
		return "SunOS_x86";
		}
	
	public OsFlavor getOsFlavor()
		{
		return new OsFlavorUnix();
		}
	
    public String getPackageSelfExtractSuffix()
    	{
		return "";
		}
	}
