/*
 * Defines the .NET technology code DN and its capabilities. Its focal product is the TPM product
 * for any proxy, and its valid applications are ASP and DNT. Each feature flag shown here answers
 * true, and remote monitoring uses the remote .NET collector installation code.
 */
package com.sydalia.dotnet.setup.components.types;

import com.sydalia.dotnet.setup.components.RegisteredProductDotNet;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.ApplicationCode;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.setup.components.RegisteredProductTpm;

import java.util.LinkedList;

public class TechnologyCodeDotNet extends TechnologyCode
{    
    public TechnologyCodeDotNet()
    {
        super("DN");
    }

    @Override
    public ProductCode getFocalProductCode( DbProxy dbProxy ) 
    {
        return RegisteredProductTpm.PRODUCT_CODE;
    }
    
    @Override
    public LinkedList<ApplicationCode> getValidApplications()
    {
        // A new list is built on each call, so a caller that changes the result does not affect
        // later calls. The order is ASP, then DNT.
        LinkedList<ApplicationCode> codes = new LinkedList<ApplicationCode>();
        codes.add( ApplicationCode.ASP );
        codes.add( ApplicationCode.DNT );
        return codes;
    }
    
    @Override
    public boolean isSupportForPwOracle() throws PssInternalException
    {
        return true;
    }
    
    @Override
    public boolean isSupportForPwSqlServer() throws PssInternalException
    {
        return true;            
    }
    
    @Override
    public boolean isShowHistoricalDataSupported()
    {
        return true;
    }

    @Override
    public boolean isSmartlinkForEnvironment()
    {
        return true;
    }
    
    @Override
    public boolean isSts() 
    {
        return true;
    }

    @Override
    public boolean isTransactionColoring() throws PssInternalException
    {
        return true;
    }

    @Override
    public boolean isSprOrdering()
    {
        return true;
    }
    
    @Override
    public InstallationCode getRemoteMonitoringInstallationCode() throws PssInternalException
    {
        // Ties the technology to the remote collector installation, whose type links each filtered
        // .NET instance on a proxy when it is added.
        return RegisteredProductDotNet.INSTALLATION_REMOTE;
    }
}
