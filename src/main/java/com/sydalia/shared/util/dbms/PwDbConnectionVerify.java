/*
 * Checks the PW database connection by building a PwDbResultSetQuery for "CheckQuery", which runs
 * the query during construction, and then freeing it. Any failure propagates as
 * PssInternalException.
 */
package com.sydalia.shared.util.dbms;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.requests.progress.GuiApi;

public class PwDbConnectionVerify extends DbConnectionVerify {

    public PwDbConnectionVerify(GuiApi guiApi, Logger logger) {
        super(guiApi, logger);
    }

    protected String getConnectionDescription() {
        return "PW";
    }

    protected void runCheckQuery() throws PssInternalException {
        // trying to run Query
        Parameters hash = new Parameters();
        hash.setParameter("name","PWDbConnectcheck");
        I3DbResultSetQuery query = new PwDbResultSetQuery("CheckQuery", "in_in_predefined_queries.xml",hash,null);
        query.free();
    }
}
