/*
 * Stands for an unrecognized OS: DB name "(Unknown)", package name "Other", Unix flavor, empty
 * suffix and no ulimit requirement. FactoryOsType leaves it out of the installable types.
 */
package com.sydalia.infra.setup.core.types.os.types;

import com.sydalia.infra.setup.core.types.os.flavors.OsFlavor;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorUnix;

public class OsTypeOther extends OsType
	{
	public OsTypeOther()
		{
		super("(Unknown)");
		}

	public String getPackageName()
		{
		return "Other";
		}
	
	public OsFlavor getOsFlavor()
		{
		return new OsFlavorUnix();
		}
	
    public String getPackageSelfExtractSuffix()
    	{
		return "";
		}
    
    public boolean isUlimitRequired()
    	{
    	return false;
    	}
	}
