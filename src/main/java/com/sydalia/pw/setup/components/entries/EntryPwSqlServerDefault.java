/*
 * Base class for setup parameters that apply only to SQL Server databases. Subclasses supply the
 * field name and the default value, and this class decides relevance from the database type.
 */
package com.sydalia.pw.setup.components.entries;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.pw.setup.components.types.dbtype.DbType;
import com.sydalia.pw.setup.components.types.dbtype.DbTypeSqlServer;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class EntryPwSqlServerDefault extends EntryPwDefault {

	// CTOR

	public EntryPwSqlServerDefault(SetupProcess setupProcess)
																	throws PssInternalException {
		super(setupProcess);
	}

	// IMPLEMENTATION OF ABSTRACT METHODS

	@Override
	protected boolean isPwParameterRelevant(DbType dbType)
																									throws PssInternalException {
		// A database of any other DbType, or a null dbType (instanceof is false on null), makes
		// the parameter not relevant.
		return dbType instanceof DbTypeSqlServer;
	}

}
