/*
 * On focal installations whose product is not the infrastructure itself, queries the warehouse
 * process table through the agent's proxy. It adds one message 11772 per process whose STATUS is
 * "FL" and whose APPTIER is among the technologies relevant to the agent's product. analyzeOnMain
 * checks relevance first, then getProcessesStatus builds and sends the predefined "select_process"
 * query. analyzeResponse then checks the answer with XmlAnswer.checkNoErrorAllLevels before
 * matching its rows against the list filled by getRelevantTechnologies.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.InfraQueriesBuilder;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCodeFocal;
import com.sydalia.infra.setup.core.types.technology.TechnologiesCodes;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.GuiOnlyPwAdminResource;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.tpm.setup.components.RegisteredProductTpm;

import java.util.ArrayList;

import org.jdom.Element;

public class AnalyzerWarehouseProcessesStatus extends AbstractLocalIvpAnalyzer
{
    /**
     * Resource id of the message added for each failed process.
     */
    public static final int WAREHOUSE_PROCESS_FAILED = 11772;

    public void analyzeOnMain() throws PssInternalException
    {
        if (!isAnalyzeRelevant())
            return;

        Element processesStatus = getProcessesStatus();
        analyzeResponse(processesStatus);
    }

    private Element getProcessesStatus() throws PssInternalException
    {
        InfraQueriesBuilder builder = new InfraQueriesBuilder("pw", true);
        String queryName = "select_process";

        Parameters parameters = new Parameters();
        parameters.setParameter("sort-order", "1");

        builder.addPredefinedInfra(queryName, queryName, "ps_pw_predefined_queries.xml", null, parameters.getJre14Parameters(), null);

        // The request is addressed to "/proxy/" followed by the string form of the agent server's
        // proxy.
        ClientRequestor requestor = new ClientRequestor("pw-data-retrieve", "/proxy/" + getAgent().getServer().getProxy());
        return builder.sendRequest(requestor).getXml().getRootElement();
    }

    private boolean isAnalyzeRelevant()
    {
        if (!getAgent().getInstallationCode().equals(InstallationCodeFocal.FOCAL))
            return false;

        if (getAgent().getProductCode().equals(RegisteredProductInfrastructure.PRODUCT_CODE))
            return false;

        return true;
    }

    private void analyzeResponse(Element xml) throws PssInternalException
    {
        XmlAnswer.checkNoErrorAllLevels(xml);

        ArrayList<String> technologies = new ArrayList<String>();
        getRelevantTechnologies(technologies);

        Element rowset = xml.getChild("rowset");
        for (Element row : XmlUtility.getChildren(rowset, "row"))
        {
            // APPTIER and STATUS decide whether a row is reported, and AGENT supplies the process
            // code for the message.
            String apptierTechnology = row.getChildText("APPTIER");
            String processStatus = row.getChildText("STATUS");

            if (!processStatus.equals("FL"))
                continue;

            // For the pw product the list holds only "", so only rows with an empty APPTIER pass;
            // for tpm only "TC" passes.
            if (!technologies.contains(apptierTechnology))
                continue;

            UiMessage message = new UiMessage(WAREHOUSE_PROCESS_FAILED);
            message.setParameter("process-name", translateProcessName(row.getChildText("AGENT")));
            addMessage(message);
        }
    }

    private String translateProcessName(String processCode) throws PssInternalException
    {
        // Builds the resource key "i" + code + "_PROCESS" in lower case; for example, code "AB"
        // gives "iab_process".
        return GuiOnlyPwAdminResource.getInstance().getResource(EnhancedString.lower("i" + processCode + "_PROCESS"));
    }

    /**
     * Fills the caller's list rather than returning one: pw maps to "" and tpm to "TC". Any other
     * product gets every technology code that RegisteredProducts lists for it on the agent's
     * proxy.
     */
    private void getRelevantTechnologies(ArrayList<String> technologies) throws PssInternalException
    {
        if (getAgent().getProductCode().equals(RegisteredProductPw.PRODUCT_CODE))
        {
            technologies.add("");
            return;
        }

        if (getAgent().getProductCode().equals(RegisteredProductTpm.PRODUCT_CODE))
        {
            technologies.add("TC");
            return;
        }

        DbProxy dbProxy = getAgent().getServer().getProxy();
        TechnologiesCodes technologiesCodes = RegisteredProducts.getInstance().getProductTechnologies(getAgent().getProductCode(), dbProxy);

        for (TechnologyCode technologyCode : technologiesCodes.getAll())
            technologies.add(technologyCode.getCode());
    }

}
