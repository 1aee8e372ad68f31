/*
 * Keeps, per session, the ids that script runs report under the detect name added-action-item,
 * then adds the matching pending action items to a caller's list. In GUI mode, addItems runs on a
 * finished script: it creates the session object on first use and collects the ids.
 * fetchExecuteResults later filters the pending items by each stored id. If the session holds no
 * object, fetching leaves the list unchanged.
 */
package com.sydalia.infra.actionitem.core;

import com.sydalia.infra.setup.core.scripts.Script;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.session.Session;

import java.util.HashSet;

/**
 * This class will return the action items which have been added by the recent run execute.
 *
 */
public class ExecuteAddedActionItems {
    public static final String DETECT_NAME = "added-action-item";

    /**
     * A set, so an id reported twice is stored once. Nothing here removes ids, so they build up
     * across runs within the same session.
     */
    HashSet<Integer> m_results = new HashSet<Integer>();
    
    /**
     * Returns without touching items when this session has recorded nothing yet.
     */
    public static void fetchExecuteResults(ActionItems items, Session session) throws PssInternalException {
        ExecuteAddedActionItems added = (ExecuteAddedActionItems) session.getSessionObject(ExecuteAddedActionItems.class, false);
        if (added == null)
            return;
        
        added.fetchItems(items);
    }
    
    private void fetchItems(ActionItems items) throws PssInternalException {        
        // Pending items are loaded once per fetch, and each stored id filters that same list.
        ActionItems pending = ActionItems.getPendingItems();
        for (Integer result : m_results) {
            ActionItems resultItems = pending.filterBySequenceId(result);
            items.add(resultItems, true);
        }        
    }

    public static void addItems(GuiApi guiApi, Script script) throws PssInternalException {
        // Outside GUI mode no ids are recorded for the script.
        if (!GuiApi.isGuiMode(guiApi))
            return;
        
        Session session = guiApi.getSession();
        ExecuteAddedActionItems added = (ExecuteAddedActionItems) session.getSessionObject(ExecuteAddedActionItems.class, false);
        // Stored in the session on first use so that later scripts in the same session add to the
        // same set.
        if (added == null) {
            added = new ExecuteAddedActionItems();
            session.setSessionObjectByClass(added);
        }        
        
        added.addItems(script);
    }
    
    private void addItems(Script script) throws PssInternalException {
        for (ScriptResult result : script.getScriptResults()) {
            if (!(result instanceof ScriptResultDetect))
                continue;
            
            ScriptResultDetect detect = (ScriptResultDetect) result;
            // The name is compared ignoring case, so "Added-Action-Item" also matches.
            if (!detect.getDetectedName().equalsIgnoreCase(DETECT_NAME))
                continue;
            
            String itemIdString = detect.getDetectedValue();
            // A non-numeric value makes parseInt throw NumberFormatException, which ends the loop
            // before the remaining results are read.
            m_results.add(Integer.parseInt(itemIdString));
        }                
    }
}
