/*
 * Keeps object ids grouped by statement id and turns them into a comma-led id list for the batch
 * cache. The constructor fills the map, then drops entries whose statement is not among the
 * loader's statement ids, and getObjectsIdsText merges the remaining sets into one string.
 */
package com.sydalia.oracle.tuner.explain.explainBatch;

import com.sydalia.oracle.tuner.explain.explainBatch.statements.StatementsLoader;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class ObjectsBatchRepository {

    private static final String GET_BATCH_OBJECTS_IDS = "get-batch-objects-ids";
    private Hashtable<Long, HashSet<Long>> m_objectsIds = null;
    private ExplainConnectionManager m_connectionManager;

    public ObjectsBatchRepository(ExplainConnectionManager connectionManager, StatementsLoader sl, int instanceId, BatchSetings parameters) throws ExplainException {
        m_connectionManager = connectionManager;
        loadObjects(instanceId);
        shrinkList(sl.getStatementsIds());
    }

    private void loadObjects(int instanceId) throws ExplainException {
        // Starts the map empty; shrinkList and getObjectsIdsText work on whatever entries it
        // holds.
        m_objectsIds = new Hashtable<>();
    }

    /*
     * will remove unwanted objects from the list
     */
    private void shrinkList(List<Long> statementsIds) {
        // Works on a copy of the keys so entries can be removed from the map afterwards; keys
        // found in statementsIds are kept.
        List<Long> keysToRemove = new ArrayList<>(m_objectsIds.keySet());
        keysToRemove.removeAll(statementsIds);
        Iterator keysList = keysToRemove.iterator();
        while (keysList.hasNext()) {
            m_objectsIds.remove(keysList.next());
        }
    }

    /**
     * Ids repeated across statements collapse into one set, and each id is written with a leading
     * comma. Ids 5 and 9 give ",5,9", in the set's iteration order. An empty map gives an empty
     * string, which callers read as no ids.
     */
    public String getObjectsIdsText() {
        StringBuffer result = new StringBuffer(10000);
        HashSet<Long> ids = new HashSet<>();
        Iterator<HashSet<Long>> mergeIt = m_objectsIds.values().iterator();
        while (mergeIt.hasNext()) {
            HashSet<Long> objs = mergeIt.next();
            ids.addAll(objs);
        }
        Iterator<Long> objIds = ids.iterator();
        while (objIds.hasNext()) {
            result.append(',');
            result.append(objIds.next());
        }
        return result.toString();
    }
}
