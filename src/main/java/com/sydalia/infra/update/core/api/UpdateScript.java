/*
 * Setup script specialised for updates that collects the action items the script reports. Its
 * result factory maps ACTION-RESOURCE results to UpdateScriptActionItem, which calls back
 * addActionItem. Each item is built for the stored installation and instance, with origin UPDATE
 * and the update id as text, and the collected items are read through getActionItems.
 */
package com.sydalia.infra.update.core.api;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.Script;
import com.sydalia.infra.setup.core.scripts.result.FactoryResult;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

public class UpdateScript extends Script
{
	private DbInstallation m_dbInstallation;
	private DbInstance m_dbInstance;
	private ActionItems m_items = new ActionItems();
	private UpdateId m_updateId;

    public UpdateScript(SetupProcess process, String serviceId, UpdateScriptStdin input,
                        DbInstallation dbInstallation, DbInstance dbInstance, UpdateId updateId, 
                        DbServer dbServer) throws PssInternalException
    {
        super(process, serviceId, input, dbServer);
        m_dbInstallation = dbInstallation;
        m_dbInstance = dbInstance;
        m_items = new ActionItems();
        m_updateId = updateId;
        setAllowActionItems(true);
    }
    
    protected FactoryResult getFactoryResult()
    {
        // Starts from the parent's factory so its other handlers stay registered, then adds only
        // the ACTION-RESOURCE handler.
        FactoryResult factory = super.getFactoryResult();
        factory.getHandlers().addClassHandler ("ACTION-RESOURCE", UpdateScriptActionItem.class);
        return factory;
    }
    
	public void addActionItem(UiMessage uiMessage) throws PssInternalException
	{
		// The update id is stored in its toString form, and the last argument is passed as null.
		ActionItem item = new ActionItem(m_dbInstallation, m_dbInstance, ActionItemOrigin.UPDATE, m_updateId.toString(), uiMessage, null);
		m_items.add(item);
	}

	public ActionItems getActionItems() 
	{
		return m_items;
	}

}
