/*
 * Resolves OS type instances either from the running JVM's OS name or from a stored DB name, and
 * lists the OS types that can be installed. The constructor fills the shared static table that
 * maps a DB name to a class, and does so only once. getByDbName and getAllInstallableTypes read
 * that table, so a FactoryOsType must have been constructed before either is called.
 * produceByJavaProperty uses only the public constants and needs no table.
 */
package com.sydalia.infra.setup.core.types.os.types;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ClassesTable;
import com.sydalia.shared.util.os.LocalOsDetailsPlain;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.Iterator;
import java.util.LinkedList;

public class FactoryOsType
	{
	public static final OsTypeWindows WIN = new OsTypeWindows();
	public static final OsTypeLinux LINUX = new OsTypeLinux();
	public static final OsTypeAix AIX = new OsTypeAix();
	public static final OsTypeHp HP = new OsTypeHp();
	public static final OsTypeOther OTHER = new OsTypeOther();
	public static final OsTypeSunOs SUNOS = new OsTypeSunOs();
	public static final OsTypeSunX86 SUNOS_X86 = new OsTypeSunX86();

	private static ClassesTable<OsType> m_dbNameTable = null;
	
	public FactoryOsType() {
		// The table is filled in a local variable and assigned to the static field only after all
		// seven entries are added.
		if (m_dbNameTable == null){
		ClassesTable<OsType> table = new ClassesTable();
		table.addClassHandler(new OsTypeAix().getDbName(), OsTypeAix.class);
		table.addClassHandler(new OsTypeHp().getDbName(), OsTypeHp.class);
		table.addClassHandler(new OsTypeLinux().getDbName(), OsTypeLinux.class);
		table.addClassHandler(new OsTypeSunOs().getDbName(), OsTypeSunOs.class);
		table.addClassHandler(new OsTypeSunX86().getDbName(), OsTypeSunX86.class);
		table.addClassHandler(new OsTypeOther().getDbName(), OsTypeOther.class);
		table.addClassHandler(new OsTypeWindows().getDbName(), OsTypeWindows.class);
		m_dbNameTable = table;
		}
		// add new classHandler ex: ...addClassHandler(<DB-NAME>, <CORRESPONDING-CLASS>.class)
	}
	
	public OsType produceByJavaProperty() throws PssInternalException
		{
		// Matching is done on the lower-cased OS name and the first matching test wins; a name
		// that matches none of them returns null, not OTHER.
		String osName = EnhancedString.lower(LocalOsDetailsPlain.getOsName());

		if (osName.contains("windows"))
			return WIN;
		if (osName.contains ("sunos"))
			{
			String archi = System.getProperty ("os.arch");
			// Only an os.arch of exactly "x86" selects SUNOS_X86; any other architecture string
			// gives SUNOS.
			if (archi.equals ("x86"))
				return SUNOS_X86;
			else
				return SUNOS;
			}
		if (osName.contains ("aix"))
			return AIX;
		else if(osName.contains ("hp"))
			return HP;
		if (osName.contains("linux"))
			return LINUX;
		
		return null;
		}
	
	public OsType getByDbName(String name)  throws PssInternalException	{
	// 1. search in ClassesTable<OsType>()
	// 2. return
	if (name.equalsIgnoreCase("Windows NT"))
		return WIN;
	return m_dbNameTable.getClassInstance(name, true);
	}
	
	public LinkedList<OsType> getAllInstallableTypes() throws PssInternalException
		{
		
		LinkedList<OsType> installable = new LinkedList<OsType>();
		
		for (Iterator iterator=m_dbNameTable.getAllHandlers().iterator(); iterator.hasNext(); )
			{
			OsType osType = (OsType)iterator.next();
			// Entries of OsTypeOther are left out, so the result holds only the other table
			// entries.
			if (osType instanceof OsTypeOther)
				continue;
			
			installable.add(osType);
			}
		
		return installable;
		}
	}
