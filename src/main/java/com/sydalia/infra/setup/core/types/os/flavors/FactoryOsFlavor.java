package com.sydalia.infra.setup.core.types.os.flavors;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ClassesTable;

/**
 * Exposes one shared instance of each OS flavor, and turns a stored database name into a flavor. A
 * static table maps each flavor's database name ("Unix", "Windows", "Other") to its class. The
 * first construction builds that table, and later instances reuse it.
 */
public class FactoryOsFlavor {

	public static final OsFlavorOther OTHER = new OsFlavorOther();
	public static final OsFlavorUnix UNIX = new OsFlavorUnix();
	public static final OsFlavorWindows WINDOWS = new OsFlavorWindows();
	
    private static ClassesTable<OsFlavor> m_dbNameTable = null;
	
	public FactoryOsFlavor() {
        // The table is filled in a local variable and assigned only once all three flavors are
        // added.
        if ( m_dbNameTable==null ) {
            ClassesTable<OsFlavor> table = new ClassesTable<OsFlavor>();
            table.addClassHandler(new OsFlavorUnix().getDbName(),OsFlavorUnix.class);
            table.addClassHandler(new OsFlavorWindows().getDbName(),OsFlavorWindows.class);
            table.addClassHandler(new OsFlavorOther().getDbName(),OsFlavorOther.class);
            m_dbNameTable = table;
        }
	}
	
	public OsFlavor getByDbName(String name) throws PssInternalException {
		// A lookup failure is thrown again with context added, and the original exception is kept
		// as the cause.
		try {
			return m_dbNameTable.getClassInstance(name,true,false);
		}
		catch(InfraException e) {
			throw new InfraException(e,"failed creating os flavor by db name");
		}
	}

}
