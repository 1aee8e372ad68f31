/*
 * Describes SunOS as a Unix-flavored OS type whose DB and package name are both "SunOS" and whose
 * self-extract suffix is empty. FactoryOsType returns it for SunOS on any os.arch other than
 * "x86".
 */
package com.sydalia.infra.setup.core.types.os.types;

import com.sydalia.infra.setup.core.types.os.flavors.OsFlavor;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorUnix;

public class OsTypeSunOs extends OsType
	{
	public OsTypeSunOs()
		{
		super("SunOS");
		}

	public String getPackageName()
		{
		return "SunOS";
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
