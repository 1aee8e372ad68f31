/*
 * Shared start/stop logic for the agents of the current server. doWork loads the proxy and server
 * records through the utilities, loads that server's agents, narrows them by the optional product
 * and installation codes, then stops or starts them depending on the subclass's isStopAction.
 * Unlike the other actions, both codes are optional here, so a missing element leaves its field
 * null and skips that filter.
 */
package com.sydalia.infra.update.core.action;

import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class ControlAgentsAction extends AbstractAction
{
    private String m_productCode;
    private String m_installationCode;

    public void doWork() throws PssInternalException
    {
        DbProxy dbProxy = DbProxy.loadById(getUtilities().getCurrentServerProxyId(),
                                           true);
        String serverName = getUtilities().getCurrentServerName();
        DbServer dbServer = DbServer.loadByProxyAndName(dbProxy,
                                                           serverName,
                                                           false,
                                                           true);
        
        Agents agents = Agents.loadByServer(dbServer,
                                             true);
        
        // With neither code present, every agent loaded for the server is started or stopped.
        if(m_productCode != null)
        {
            ProductCode product = RegisteredProducts.getInstance().produceProduct(m_productCode);
            agents = agents.filterByProduct(product);
        }
        if(m_installationCode != null)
        {
            InstallationCode installation = RegisteredProducts.getInstance().produceInstallation(m_installationCode,  true);
            agents = agents.filterByInstallation(installation);
        }
        
        agents.setIgnoreControlErrors(true);
        
        // Both wrappers are called with null and 0; this branch is the only difference between
        // stopping and starting.
        if(isStopAction())
            agents.stopAndWaitForStatusGuiWrapper(null, 0);
        else
            agents.startAndWaitForStatusGuiWrapper(null, 0);
    }

    protected void actionInitialize() throws PssInternalException
    {
        // getChildText returns null for an absent child, which doWork and toString both treat as
        // "no filter".
        m_productCode = getParameters().getChildText(PRODUCT_CODE);
        m_installationCode = getParameters().getChildText(INSTALLATION_CODE);
    }

    protected abstract boolean isStopAction();
    
	@Override
	public String toString()
	{
	    StringBuilder display = new StringBuilder();
	    
	    if(isStopAction())
	        display.append("Stop");
	    else
	        display.append("Start");
	    
	    display.append(" action ");
	    if(m_productCode != null)
	        display.append(m_productCode).append(" ");
	    if(m_installationCode != null)
	        display.append(m_installationCode);
	    
	    return display.toString();
	}
	

}
