/*
 * Records in the database the action items raised on each server while a given set of updates was
 * applied, so they can be recovered and shown to the user. add merges the items' sequence ids into
 * a per-server set and runs AddNew for every server, update and item combination that IsExist does
 * not report. complete reads item ids linked to the updates through GetRelated, matches them
 * against pending action items, appends them to the caller's list and runs Delete for each. The
 * queries are named entries in one query file.
 */
package com.sydalia.infra.update.core.install;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.UpdatesIds;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.HashSet;

public class RecoverActionItems {

    private static final String QUERIES_FILE = "in_db_update_item.xml";
    private UpdatesIds m_updates;
    /**
     * Grows across add calls; each call writes the whole accumulated set for that server, not only
     * the new ids.
     */
    private HashMap<DbServer, HashSet<Integer>> m_serversItems;

    public RecoverActionItems(UpdatesIds updatesIds) {
        m_updates = updatesIds;
        m_serversItems = new HashMap<DbServer, HashSet<Integer>>();
    }

    /**
     * Synchronized because add may be called for different servers while the shared map is being
     * changed. An empty item list returns before touching the map or database.
     */
    public synchronized void add(ActionItems actionItems, DbServer dbServer) throws PssInternalException {
        if (actionItems.getSize() == 0) {
            return;
        }

        HashSet<Integer> items = m_serversItems.get(dbServer);
        if (items == null) {
            items = new HashSet<Integer>();
            m_serversItems.put(dbServer, items);
        }
        
        items.addAll(actionItems.getSequenceIds());
        
        addToDb(dbServer, items);        
    }
    
    /**
     * Works through every item and update pair, so 2 items and 3 updates give 6 existence checks.
     */
    private void addToDb(DbServer dbServer, HashSet<Integer> items) throws PssInternalException {
        for (Integer item : items) {
            for (UpdateId updateId : m_updates) {
                addToDb(dbServer, updateId, item);
            }
        }
    }

    private void addToDb(DbServer dbServer, UpdateId updateId, Integer item) throws PssInternalException {
        if (isExist(dbServer, updateId, item)) {
            return;
        }

        addNew(dbServer, updateId, item);
    }

    private boolean isExist(DbServer dbServer, UpdateId updateId, Integer item) throws PssInternalException {
        Parameters parameters = getParameters(dbServer, updateId, item);        
        I3DbQuery query = new I3DbQuery("IsExist", QUERIES_FILE, parameters);
        // Any affected row counts as an existing record, so AddNew is skipped for it.
        if (query.getAffectedRows() == 0) {
            return false;
        }
        return true;
    }

    /**
     * SERVER_ID and UPDATE_ID are always set; ITEM_ID is left out when item is null.
     */
    private Parameters getParameters(DbServer dbServer, UpdateId updateId, Integer item) throws PssInternalException {
        Parameters parameters = new Parameters();
        parameters.setParameter("SERVER_ID", dbServer.getId());
        parameters.setParameter("UPDATE_ID", updateId.toString());
        if (item != null)
        {
            parameters.setParameter("ITEM_ID", item.intValue());
        }
        
        return parameters;
    }

    private void addNew(DbServer dbServer, UpdateId updateId, Integer item) throws PssInternalException {
        Parameters parameters = getParameters(dbServer, updateId, item);        
        new I3DbQuery("AddNew", QUERIES_FILE, parameters);            
    }

    /**
     * Related items are added to the caller's list before their records are deleted.
     */
    public void complete(ActionItems showToUserItems) throws PssInternalException {
        ActionItems recovered = getRelatedItems();

        showToUserItems.add(recovered, true);

        deleteRecovered(recovered);
    }

    private ActionItems getRelatedItems() throws PssInternalException {
        ActionItems all = ActionItems.getPendingItems();
        ActionItems result = new ActionItems();

        Parameters parameters = new Parameters();
        // The update ids are passed as one value formatted for an SQL IN list.
        parameters.setParameter("UPDATES", m_updates.getListForInSql());
        I3DbQuery query = new I3DbQuery("GetRelated", QUERIES_FILE, parameters);

        while (query.skipToNextRow()) {
            // Each returned ITEM_ID is matched against the pending items by sequence id.
            int id = query.getCurrentRowColumnValueAsInteger("ITEM_ID");

            result.add(all.filterBySequenceId(id), true);
        }

        return result;
    }

    private void deleteRecovered(ActionItems recovered) throws PssInternalException {
        for (ActionItem item : recovered.getItems()) {
            Parameters parameters = new Parameters();
            // Deletion is keyed by the item's getId value.
            parameters.setParameter("ITEM_ID", item.getId());
            
            new I3DbQuery("Delete", QUERIES_FILE, parameters);
        }
    }
    
    /**
     * Static and independent of any instance's update list; it runs the CleanAll query.
     */
    public static void cleanAll() throws PssInternalException {
        new I3DbQuery("CleanAll", QUERIES_FILE);
    }
}
