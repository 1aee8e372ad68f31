/*
 * ObjectInterface implementation with no fields: every method returns null, so callers get null
 * for its name, schema, types, statements and binds.
 */
package com.sydalia.db.tuner.whatIf;

import java.sql.Timestamp;

public class MviewObject implements ObjectInterface {

	public MviewObject() {
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String generateCreateStmt() {
		return null;
	}

	@Override
	public String generateDropStmt() {
		return null;
	}

	@Override
	public Object[] getBinds(Timestamp explainTime) {
		return null;
	}

    @Override
    public String getSchemaName() {
        return null;
    }

    @Override
    public String getType() {
        return null;
    }

    @Override
    public String getShortType() {
        return null;
    }
	


}
