/*
 * Answers a parameter-settings info request for several web instances. It reads the INSTANCE_ID
 * values from the request, looks up each instance's parameter settings, and checks that they all
 * share one rule type and one set of exception rules. It then writes the result into JDOM rowsets:
 * one for the rule type choices and one for the exception rules. If the instances differ, it adds
 * an error element. The fields carry state from setValuesForResponse to the rowset builders, so
 * the two steps must run in that order.
 */
package com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.parametersSettings;

import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.Shared.ConfigurationManager.parametersCollectionConfig.ParametersSettings;
import com.sydalia.ifweb.Shared.parametersCollection.Rule;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.AbstractInfoBuilder;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.ConfigDialogConsts;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.ConfigDialogUtils;
import com.sydalia.shared.util.logger.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class ParametersSettingsInfoBuilder extends AbstractInfoBuilder {

    /**
     * Stays null unless every instance agrees; while null, no rule type row is marked as the
     * default.
     */
    protected String selectedRuleType = null;
    /**
     * Set on the first disagreement between instances; it makes buildResponse append the warning
     * error element.
     */
    protected boolean shouldWarn = false;
    protected String errorCode = "0";
    /**
     * Starts as an empty list, so a mismatch produces an exceptions rowset with no rows.
     */
    protected List<Rule> finalExceptionsList;
    protected Element rootElement;

    /**
     * The base class gets a null request; the request is kept here as rootElement and read later.
     */
    public ParametersSettingsInfoBuilder(Element root, Logger l) throws Exception {
        super(null, l);
        rootElement = root;
        finalExceptionsList = new LinkedList<Rule>();
    }

    /**
     * setValuesForResponse must run first because buildResponse reads the fields it fills.
     */
    public Document handleParamsInfoRequest() {

        Document responseDoc = new Document();
        setValuesForResponse();
        buildResponse(responseDoc);
        return responseDoc;
    }

    /**
     * Needs at least one INSTANCE_ID, because the values after the loop come from the last
     * instance's settings. It returns early on the first mismatch, so the fields keep their
     * initial values.
     */
    public void setValuesForResponse() {

        ParametersSettings currParamSettings = null, prevParamSettings = null;

        Element requestElement = rootElement.getChild("request");
        LinkedList<Element> instancesList = new LinkedList<Element>(requestElement.getChild("instances").getChildren("INSTANCE_ID"));
        Iterator<Element> instancesElemIter = instancesList.iterator();

        while (instancesElemIter.hasNext()) {
            Element instanceElement = instancesElemIter.next();
            // The element text is parsed as a long, so non-numeric text throws
            // NumberFormatException.
            long instanceID = new Long(instanceElement.getText()).longValue();
            WebInstanceInfo instInfo = webInstancesManager.getByID(instanceID);
            currParamSettings = instInfo.getCollectorSettings().getParamsSettings();

            // The first instance becomes the reference and is never replaced. Every later instance
            // is compared with the first one, not with the instance just before it.
            if (prevParamSettings == null) {
                prevParamSettings = currParamSettings;
            } else {
                if (prevParamSettings.getParmRuleType() != currParamSettings.getParmRuleType()) {
                    shouldWarn = true;
                    return;
                } else {
                    if (!isExceptionRulesEquals(prevParamSettings, currParamSettings)) {
                        shouldWarn = true;
                        return;
                    }
                }
            }
        }
        // Reaching this point means all instances matched, so the last instance's values stand for
        // all of them.
        this.selectedRuleType = currParamSettings.getParmRuleTypeStr();
        this.finalExceptionsList = currParamSettings.getParamPartURLExceptionRules();

    }

    /**
     * Compares only in one direction after the size check, ignoring order. Each rule in the first
     * list needs some rule in the second with an equal keyword and rule type. Example with equal
     * sizes: [a, a] against [a, b] returns true, because b is never looked for.
     */
    private boolean isExceptionRulesEquals(ParametersSettings paramSettings, ParametersSettings otherParamSettings) {

        List<Rule> exceptionRulesList = paramSettings.getParamPartURLExceptionRules();
        List<Rule> otherExceptionRulesList = otherParamSettings.getParamPartURLExceptionRules();

        // Lists of different length can never match, so the loops are skipped.
        if (exceptionRulesList.size() != otherExceptionRulesList.size()) {
            return false;
        }

        // every rule must have a matching rule (same keyword and type) in the other list
        for (Rule rule : exceptionRulesList) {
            boolean found = false;
            for (Rule otherRule : otherExceptionRulesList) {
                if (rule.getKeyword().equals(otherRule.getKeyword()) && rule.getRuleType() == otherRule.getRuleType()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * The root "rowsets" always holds both rowsets, with the error element last and only when a
     * warning was raised.
     */
    private void buildResponse(Document responseDoc) {

        Element rowsetsElement = new Element("rowsets");
        rowsetsElement.addContent(createRuleTypeRowset());
        rowsetsElement.addContent(createExceptionsRowset());
        if (shouldWarn) {
            Element error = ConfigDialogUtils.createErrorElement("3362");
            rowsetsElement.addContent(error);
        }
        responseDoc.setRootElement(rowsetsElement);
    }

    /**
     * Emits two fixed rows numbered 0 and 1. The row whose text equals selectedRuleType, ignoring
     * case, gets default="true". Example: "none" marks row 1. A null selectedRuleType marks no
     * row.
     */
    private Element createRuleTypeRowset() {

        String arr[] = {"Parameter name only", "None"};
        Element ruleRowsetElement = new Element("rowset");

        ruleRowsetElement.setAttribute("id", "ww-get-rule-type-by-entities");
        for (int i = 0; i < arr.length; i++) {
            HashMap<String, String> attributes = new HashMap<String, String>();
            attributes.put("rownum", String.valueOf(i));
            Element singleColumnElem = new Element("RULE_TYPE").setText(arr[i]);
            if (arr[i].equalsIgnoreCase(selectedRuleType)) {
                attributes.put("default", "true");
            }
            ConfigDialogUtils.addRowElementWithMultiAttrs(ruleRowsetElement, singleColumnElem, attributes);
        }
        return ruleRowsetElement;
    }

    /**
     * Emits one row per exception rule, with the keyword and the rule type turned into text by
     * ConfigDialogConsts.getRuleAsStr.
     */
    private Element createExceptionsRowset() {

        Element exceptionsRowsetElement = new Element("rowset");
        exceptionsRowsetElement.setAttribute("id", "ww-get-rule-exceptions-table-by-entities");
        for (Rule rule : finalExceptionsList) {

            Element columnsElement = new Element("columns");
            Element nameColumnElement = new Element("EXCEPTION_PARAMETER_NAME").setText(rule.getKeyword());
            Element ruleColumnElement = new Element("EXCEPTION_PARAMETER_RULE").setText(ConfigDialogConsts.getRuleAsStr(rule.getRuleType()));
            columnsElement.addContent(nameColumnElement);
            columnsElement.addContent(ruleColumnElement);
            ConfigDialogUtils.addRowElement(exceptionsRowsetElement, columnsElement);
        }
        return exceptionsRowsetElement;
    }
}
