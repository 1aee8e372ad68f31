/*
 * Checks that each license feature registered for the agent's product and installation is valid.
 * analyzeOnLocalMachine takes both codes from the agent, and getFeature loads the feature codes
 * through the "GetFeatuesForAgent" query in in_license.xml. checkLicense then asks an LCClient
 * about each feature and adds one "no license" message for each feature that fails. An empty
 * feature list adds no message.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.license.LCClient;
import com.sydalia.shared.util.ui.UiMessage;

import java.util.ArrayList;
import java.util.List;

public class AnalyzerLicense extends AbstractRemoteIvpAnalyzer 
{
    public AnalyzerLicense()
    {
    }

    @Override
    public void analyzeOnLocalMachine() throws PssInternalException
    {
        ProductCode productCode = getAgent().getProductCode();
        InstallationCode installationCode = getAgent().getInstallationCode();
        List<String> features = getFeature(productCode, installationCode);
        checkLicense(productCode, installationCode, features);
    }
    
    protected List<String> getFeature(ProductCode productCode, InstallationCode installationCode) throws PssInternalException
    {
        ArrayList<String> features = new ArrayList<String>();
        Parameters parameters = new Parameters();
        parameters.setParameter("installation", installationCode.getCode());
        parameters.setParameter("product", productCode.getCode());
        // The query is bound to the installation and product codes set just above, and each
        // returned row contributes its FEATURE_CODE column, duplicates included.
        I3DbQuery query = new I3DbQuery("GetFeatuesForAgent", "in_license.xml", parameters);
        while (query.skipToNextRow())
        {
            String feature = query.getCurrentRowColumnValue("FEATURE_CODE");
            features.add(feature);
        }
        return features;
    }

    private void checkLicense(ProductCode productCode, InstallationCode installationCode, List<String> features)
            throws PssInternalException
    {
        for (String feature : features)
        {
            // A new client is built for each feature from the same product and installation codes;
            // valid features are skipped, so only failures produce messages.
            LCClient client = new LCClient(productCode.getCode(), installationCode.getCode(), feature);
            if (client.isValid())
            {
                continue;
            }
            UiMessage message = new UiMessage(11585, "no license");
            message.setParameter("feature", feature);
            message.setParameter("product", productCode.getCode());
            message.setParameter("installation", installationCode.getCode());
            addMessage(message);
        }
    }
}
