/*
 * Applies a parameter-settings update request. It reads the target INSTANCE_ID elements, the
 * "rule-type" text and the exception rows from the request element. It passes them to
 * ParametersSettingsRegistryUpdater and then returns a response built with error code "0".
 */
package com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.parametersSettings;

import com.sydalia.ifweb.Shared.ConfigurationManager.parametersCollectionConfig.ParamSettingsExceptionRule;
import com.sydalia.ifweb.Shared.ConfigurationManager.parametersCollectionConfig.ParametersSettingsRegistryUpdater;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.ConfigDialogUtils;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Logger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class ParametersSettingsUpdater {

    protected Element requestElement;
    protected ParametersSettingsRegistryUpdater regUpdater;
    protected LinkedList<Element> instancesList;
    protected Logger logger;

    /**
     * Reads the instance list at construction, so a request without an "instances" child fails
     * here, because JDOM getChild returns null.
     */
    public ParametersSettingsUpdater(Element requestElement, Logger logger) throws Exception {

        this.requestElement = requestElement;
        regUpdater = new ParametersSettingsRegistryUpdater();
        this.logger = logger;
        instancesList = new LinkedList<Element>(requestElement.getChild("instances").getChildren("INSTANCE_ID"));
    }

    /**
     * The success response is built only after the registry update returns; an exception from the
     * update propagates and no document is built. A missing "rule-type" child gives a null rule
     * type.
     */
    public Document handleUpdateParamSettingsRequest() throws PssInternalException, Exception {

        Document responseDoc = new Document();
        String ruleType = requestElement.getChildText("rule-type");

        regUpdater.addParametersSettingsElement(instancesList, ruleType, getExceptionRulesListFromRequest());
        ConfigDialogUtils.initResponseDocumentWithError(requestElement, responseDoc, "0");
        return responseDoc;
    }

    /**
     * Expects exceptions-list/rows/row. Each row's name and rule texts become one
     * ParamSettingsExceptionRule, kept in request order; no rows gives an empty list.
     */
    private List<ParamSettingsExceptionRule> getExceptionRulesListFromRequest() {

        LinkedList<ParamSettingsExceptionRule> recordsList = new LinkedList<ParamSettingsExceptionRule>();
        ParamSettingsExceptionRule record;
        Element recordElement;

        Iterator<Element> recordsIter = requestElement.getChild("exceptions-list").getChild("rows").getChildren("row").iterator();
        while (recordsIter.hasNext()) {
            recordElement = recordsIter.next();
            record = new ParamSettingsExceptionRule(recordElement.getChildText("EXCEPTION_PARAMETER_NAME"), recordElement.getChildText("EXCEPTION_PARAMETER_RULE"));
            recordsList.add(record);
        }
        return recordsList;
    }
}
