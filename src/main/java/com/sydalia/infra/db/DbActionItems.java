/*
 * Runs list queries from its own XML queries file and turns each result row into an item. Each
 * item is built from its id alone, so its fields load only when an accessor is later called. An
 * empty result yields an empty list, not null.
 */
package com.sydalia.infra.db;

import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.dbms.QuickBind;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

import java.util.LinkedList;

/**
 * List of actions
 *
 */
public class DbActionItems extends LinkedList<DbActionItem> {

	private static final String QUERIES_FILE = "in_db_action_items.xml";

	//---------------------------------
	// Load methods impl
	//---------------------------------

	private static DbActionItems loadByQuery(String queryName, QuickBind bind) throws PssInternalException {
		// Rows are added in the order the query returns them. Unlike the single-item loader, a
		// failure while building the query propagates without being wrapped.
		I3DbQuery query = new I3DbQuery(queryName, com.sydalia.infra.db.DbActionItems.QUERIES_FILE, bind.getVariables());

		DbActionItems dbActionItems = new DbActionItems();
		while (query.skipToNextRow()) {
			int id = query.getCurrentRowColumnValueAsInteger(DbActionItem.ID);
			dbActionItems.add(new DbActionItem(id, false /* addMode */));
		}
		return dbActionItems;
	}

	//---------------------------------
	// Load specific query methods
	//---------------------------------

	public static DbActionItems loadAll() throws PssInternalException {
		QuickBind bind = new QuickBind();
		return DbActionItems.loadByQuery("GetAll", bind);
	}

	public static DbActionItems loadByInstallation(DbInstallation dbInstallation) throws PssInternalException {
		QuickBind bind = new QuickBind();
		bind.add(dbInstallation);
		return DbActionItems.loadByQuery("GetByInstallation", bind);
	}

	public static DbActionItems loadByServer(DbServer dbServer) throws PssInternalException {
		QuickBind bind = new QuickBind();
		bind.add(dbServer);
		return DbActionItems.loadByQuery("GetByServer", bind);
	}

	/**
	 * Uses the same positional order as the single-item lookup: installation, resource code and
	 * parameters, then the instance three times.
	 */
	public static DbActionItems loadByInstallationInstanceAndResource(DbInstallation dbInstallation, DbInstance dbInstance, UiMessage resource)
			throws PssInternalException {
		QuickBind bind = new QuickBind();
		bind.add(dbInstallation);
		bind.add(resource.getCode());
		bind.add(resource.getParameters().toStringWithSeparator(false));
		bind.add(dbInstance);
		bind.add(dbInstance);
		bind.add(dbInstance);
		return DbActionItems.loadByQuery("GetByInstallationInstanceAndResource", bind);
	}

}
