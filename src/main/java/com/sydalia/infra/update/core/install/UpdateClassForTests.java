/*
 * An update class that creates one dummy action item in the pre-action step and one during
 * install. It does nothing on initialize or rollback and reports the standard disk space
 * requirement.
 */
package com.sydalia.infra.update.core.install;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;

import java.util.Random;

import org.jdom.Element;

/**
 * Update class for tests.
 * Produce dummy action items as pre and post upgrade.
 */
public class UpdateClassForTests implements InterfaceUpdateClass
{
    /**
     * Message resource ids for the two dummy items. The pre item uses the first and install uses
     * the second.
     */
    public static final int DUMMY_PRE_ACTION_ITEM = 99119911;
    public static final int DUMMY_POST_ACTION_ITEM = 99119912;

    @Override
    public void initialize(Element updateClassParameters) throws PssInternalException
    {
        return;
    }
    
    @Override
    public void install(InterfaceUpdateClassUtilities utilities) throws PssInternalException
    {
    	produceActionItem(utilities, DUMMY_POST_ACTION_ITEM);
    }
    
    @Override
    public void createPreActionItems(InterfaceUpdateClassUtilities utilities) throws PssInternalException
    {
    	produceActionItem(utilities, DUMMY_PRE_ACTION_ITEM);
    	// Waits one second after creating the pre item.
    	EnhancedTime.sleep(1000);
    }
    
    private void produceActionItem(InterfaceUpdateClassUtilities utilities, int resource) throws PssInternalException 
    {
        DbServer dbServer = DbServer.loadById((utilities).getCurrentServerId(), true);
        // The item is attached to the first infrastructure-product installation on the current
        // server, so that server must have one.
        DbInstallation dbInstallation = dbServer.getInstallations(false).filterByProduct(RegisteredProductInfrastructure.PRODUCT_CODE).getFirst();

        UiMessage message = new UiMessage(resource);
        // A new random long per message makes each generated message different, even with the same
        // resource.
        message.setParameter("random-to-avoid-two-with-same-resource", new Random().nextLong());
        
        ActionItem actionItem = new ActionItem(dbInstallation, 
                null,
                ActionItemOrigin.UPDATE,
                utilities.getUpdateId(),
                message,
                null);
        utilities.actionItemCreate(actionItem);
    }

    @Override
    public void rollback(Throwable error, InterfaceUpdateClassUtilities utilities) throws PssInternalException
    {
    	// a rollback is not required, as this is a dummy update class only for tests.
    }

    @Override
    public long getDiskSpaceRequirements(InterfaceUpdateClassUtilities utilities) throws PssInternalException
    {
        // Returns the same standard value as the restart class, with nothing added for this class.
        return utilities.diskSpaceStandard();
    }
}
