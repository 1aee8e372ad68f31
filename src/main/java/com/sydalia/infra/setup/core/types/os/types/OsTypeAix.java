/*
 * Describes AIX as a Unix-flavored OS type whose DB name and package name are both "AIX" and whose
 * self-extract suffix is empty.
 */
package com.sydalia.infra.setup.core.types.os.types;

import com.sydalia.infra.setup.core.types.os.flavors.OsFlavor;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorUnix;

public class OsTypeAix extends OsType
	{
	public OsTypeAix()
		{
		super("AIX");
		}

	public String getPackageName()
		{
		return "AIX";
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
