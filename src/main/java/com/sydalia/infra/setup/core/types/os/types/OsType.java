package com.sydalia.infra.setup.core.types.os.types;

import com.sydalia.infra.setup.core.types.os.flavors.OsFlavor;
import com.sydalia.shared.util.collection.Code;

/**
 * An OS package codifies that an installer can be run on a particular OS.
 * e.g. Windows 2003, or Redhat Linux 4
 */
public abstract class OsType extends Code 
	{
	/**
	 * The code passed here doubles as the database name returned by getDbName().
	 */
	public OsType(String execptionDbNameTranslationOnly)
		{
		super(execptionDbNameTranslationOnly);
		}
	/**
	 * the DB name here will not change, but the translated resources will be different for different languages ! */
	final public String getDbName()
		{
		return getCode();
		}

	public abstract String getPackageName();
	
	public abstract String getPackageSelfExtractSuffix();

	public abstract OsFlavor getOsFlavor();
	
	/**
	 * Defaults to true; OsTypeOther and OsTypeWindows return false.
	 */
	public boolean isUlimitRequired()
		{
		return true;
		}

	protected String getResourceTextPrefix()
		{
		return "IN_OS_TYPE_";
		}
	
	//by default we just return null place holder
	public String getOsHardwareModel(CpuModel cpu)
		{
		return null;
		}

	}
