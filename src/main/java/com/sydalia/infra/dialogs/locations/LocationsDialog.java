/*
 * Serves requests that create, update and delete location definitions, whose rules are IP ranges,
 * by supplying query names and overriding the hooks of DialogsMain. setDefinition scans every old
 * and new rule in the request and adds a numeric copy of each address, value1 as value3 and value2
 * as value4, before handing the request to the superclass. validateDefinitionRule reads these
 * numbers back as longs and passes them, with the text addresses and the resolved proxy id, to
 * DbLocationDefinitions.validateIpRange. Edits and deletes require ADMINISTRATE/EXECUTE permission
 * on either the IN technology or the web technology.
 */
package com.sydalia.infra.dialogs.locations;

import com.sydalia.infra.db.DbDefinition;
import com.sydalia.infra.db.DbLocationDefinition;
import com.sydalia.infra.db.DbLocationDefinitions;
import com.sydalia.infra.db.DbLocationRule;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbProxyTranslatedId;
import com.sydalia.infra.dialogs.DialogsMain;
import com.sydalia.infra.dialogs.utils.DialogsUtils;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.permissions.PermissionsFactory;
import com.sydalia.shared.util.roles.core.permissions.operations.PermissionOperations;
import com.sydalia.shared.util.roles.core.permissions.types.PermissionTypes;
import com.sydalia.shared.util.roles.core.resources.ResourcesFactory;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.web.setup.components.RegisteredProductWeb;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Document;
import org.jdom.Element;

public class LocationsDialog extends DialogsMain implements ServerClassInterface {

    // The id of this service.
    public final static String SERVICE_ID = "in-locations";

    /**
     * Fills the query-name, file and logger fields inherited from DialogsMain; the definition
     * delete, insert and update queries are given as one-element arrays, while each rule query is
     * a single name.
     */
    public LocationsDialog() {
        // Tecnology name for i3 = "IS"
        deleteDefPDQ = new String[] { "IS-delete-locations" };
        deleteRuleByDefIdPDQ = "IS-delete-locations-rule-by-def-id";
        deleteRuleByRuleIdPDQ = "IS-delete-locations-rule-by-rule-id";
        getDefListPDQ = "IS-locations-definitions-list";
        getRulesListPDQ = "IS-locations-rules-list";
        insertDefPDQ = new String[] { "IS-locations-set-def" };
        insertRulePDQ = "IS-locations-set-rule";
        updateDefPDQ = new String[] { "IS-locations-def-update" };
        updateRulePDQ = "IS-locations-rule-update";
        predefinedFileName = "in_loc_predefined_queries.xml";

        loggerName = "com.sydalia.dialogs";
    }

    /**
     * Override superclass's implementation so we can handle the 'value3'
     * parameter.
     * 
     * @param queries
     * @return The server's response after setting the data.
     * @throws PssInternalException
     */
    @Override
    public Document setDefinition(Element queries) throws PssInternalException {
        // A missing rules, old or new element makes getChildren run on null, and a parameter
        // without a name attribute fails inside addLongIpToParam; both NullPointerExceptions are
        // turned into one InfraException about the XML.
        try {
            // get old and new rules
            ListIterator<?> oldParamIterator = queries.getChild("rules")
                    .getChild("old").getChildren().listIterator();
            ListIterator<?> newParamIterator = queries.getChild("rules")
                    .getChild("new").getChildren().listIterator();

            // iterate ove the old and new rules and add to each one
            // 'value3'
            // which contains long-number corresponding to ip-address in
            // 'value1'
            while (oldParamIterator.hasNext()) {
                addLongIpToParam((Element) oldParamIterator.next());
            }

            // New rules are augmented exactly like old ones, so both sides of the request carry
            // value3 and value4.
            while (newParamIterator.hasNext()) {
                addLongIpToParam((Element) newParamIterator.next());
            }
        } catch (NullPointerException npe) {
            throw new InfraException(null,
                    "An error occurred while reading the XML request. Check the XML validation.");
        }
        // The superclass sees the request only after both lists are augmented.
        return super.setDefinition(queries);
    }

    @Override
    protected void validateDefinition(Element definition)
            throws PssInternalException {
        // Without a name there is nothing to compare, so the check is skipped.
        String definitionName = getDefinitionName(definition);

        // if name not provided, there is no point to check this validation
        if (definitionName != null) {
            String definitionId = getDefinitionId(definition);

            DbLocationDefinition dbDefinition = DbLocationDefinition
                    .loadByName(definitionName, false);
            // Another stored definition with this name is a conflict only when its id differs from
            // the request's id, so saving a definition under its own name passes; a conflict
            // raises error 11132 with the entity and name as parameters.
            if (dbDefinition != null
                    && dbDefinition.getId() != Integer.valueOf(definitionId)) {
                PssInternalException e = new InfraException(null,
                        "Duplicate name");
                e.setErrorNumber(11132);
                e.setParameter("entity_name", "Location");
                e.setParameter("name", definitionName);
                throw e;
            }
        }
    }

    @Override
    protected void validateDefinitionRule(Element definition, Element rules)
            throws PssInternalException {
        // A proxy alias is required: null or empty raises error 11145. An alias that matches no
        // proxy leaves proxyId at -1, and that value is still passed to the range check.
        String definitionProxy = getDefinitionProxyAlias(definition);
        String definitionId = getDefinitionId(definition);
        int proxyId = -1;

        if (!(definitionProxy == null || "".equals(definitionProxy))) {
            DbProxy proxy = DbProxy.loadByAlias(definitionProxy, false);
            if (proxy != null) {
                proxyId = proxy.getId();
            }

            List<Parameters> definitionRulesParameters = getDefinitionRulesParameters(rules);
            // Each rule is checked on its own; the first failing rule stops validation.
            if (definitionRulesParameters.size() > 0) {
                // loop for every rule in the request
                for (Parameters ruleParameters : definitionRulesParameters) {
                    // value3 and value4 are the numbers added by addLongIpToParam; value1 and
                    // value2 are the addresses as the user typed them.
                    Long rangeStart = ruleParameters.getParameterValueAsLong(
                            "value3", true);
                    Long rangeEnd = ruleParameters.getParameterValueAsLong(
                            "value4", true);
                    String ipRangeStart = ruleParameters.getParameterValue(
                            "value1", true);
                    String ipRangeEnd = ruleParameters.getParameterValue(
                            "value2", true);

                    try {
                        DbLocationDefinitions.validateIpRange(Integer
                                .valueOf(definitionId), proxyId, rangeStart,
                                rangeEnd, ipRangeStart, ipRangeEnd);
                    } catch (PssInternalException e) {
                        // The failure is rethrown as an InfraException that keeps the original
                        // exception as its cause and reuses its message.
                        throw new InfraException(e, e.getMessage());
                    }
                }
            }
        } else {
            InfraException e = new InfraException(null, "Node is required");
            e.setErrorNumber(11145);
            throw e;
        }
    }

    /**
     * Add to the request (that passes to the database) another parameter that
     * is actually the long number for ip-address that user entered
     * 
     * @param parametersElm
     *            - the xml that represents one rule
     * @throws PssInternalException
     */
    private void addLongIpToParam(Element parametersElm)
            throws PssInternalException {
        // Every parameter of a rule must be named value1 or value2, and any other name rejects the
        // whole request. A rule holding value1 and value2 ends up with four parameters: value1,
        // value2, value3, value4.
        List<?> parametersList = parametersElm.getChildren();
        // New elements are gathered here and attached only after the loop. JDOM's child list is
        // live, so adding them inside the loop would grow parametersList, and the loop would then
        // reach value3 and throw.
        List<Element> additionalParameters = new ArrayList<Element>();

        // iterate over the parameters of the current rule
        for (int i = 0; i < parametersList.size(); i++) {
            Element paramElm = null;
            Element tmpElm = (Element) parametersList.get(i);

            // find the parameters that contain ip's
            // if it's one of them, read it and add to the xml one more
            // parameter
            // which contains the long number that represent the ip
            if (tmpElm.getAttributeValue("name").compareTo("value1") == 0) {
                // the name of the added parameter
                // "value1" -> "value3"
                // "value2" -> "value4"
                paramElm = new Element("parameter").setAttribute("name",
                        "value3");
            } else if (tmpElm.getAttributeValue("name").compareTo("value2") == 0) {
                paramElm = new Element("parameter").setAttribute("name",
                        "value4");
            } else {
                throw new InfraException(null,
                        "Invalid XML element: "
                                + tmpElm.getAttributeValue("name"));
            }

            // get the ip from the new parameter,
            // convert it to long,
            // create another xml tag and append it to old rule
            long longIp = DialogsUtils.convertIpToLong(tmpElm
                    .getAttributeValue("value"));
            paramElm.setAttribute("value", String.valueOf(longIp));
            additionalParameters.add(paramElm);
        }
        // A duplicated value1 or value2 yields a duplicated value3 or value4, since nothing is
        // filtered.
        parametersElm.addContent(additionalParameters);
    }

    @Override
    protected void deleteOldDefinition(String oldDefinitionId)
            throws PssInternalException {
        // Integer.valueOf throws NumberFormatException for an id that is not a decimal number.
        DbLocationDefinition location = new DbLocationDefinition(Integer.valueOf(
                oldDefinitionId).intValue(), true);
        location.deleteDefinition();

    }

    @Override
    protected DbDefinition getSavedDefinition(int defId)
            throws PssInternalException {
        DbLocationDefinition dbLocationDefinition = DbLocationDefinition
                .loadById(defId, true);
        return dbLocationDefinition;
    }

    @Override
    protected void verifyPermissions(Element xml) throws PssInternalException {
        // The user comes from the mandatory login-user-id child. The IN technology resource is
        // checked first and the web technology resource only if that fails, so either grant is
        // enough; with neither, error 17859 is thrown.
        Permission permission = PermissionsFactory.produce(PermissionTypes.ADMINISTRATE.toString(),
                PermissionOperations.EXECUTE.toString());
        // Get user context
        int userId = XmlUtility.getChildTextMandatoryAsInt(xml, "login-user-id");
        User user = User.loadById(userId);
        boolean permitted = user.checkPermission(ResourcesFactory.produce(
                                               "TECHNOLOGY",
                                               "IN"), true, permission);
        if (!permitted) {
            //When it is web, we check if there are permission or not.
            permitted = user.checkPermission(ResourcesFactory.produce(
                    "TECHNOLOGY", RegisteredProductWeb.TECHNOLOGY_WEB.getCode()), true, permission);
        }
        if (!permitted)
            throw new InfraException(
                    17859,
                    "No permissions");
    }

    @Override
    protected void verifyDeletePermissions(Element queries, int defId) throws PssInternalException {
        // Deleting requires the same permission as editing.
        verifyPermissions(queries);
    }

    @Override
    protected String getInformerMode() throws PssInternalException {
        return "LOCATIONS_UPDATE";
    }
    
    @Override
    protected void deleteTranslations(int defId) throws PssInternalException {
        DbLocationDefinition dbLocationDefinition = DbLocationDefinition.loadById(defId, true);
        dbLocationDefinition.deleteTranslations(null, null);
    }
    
    @Override
    protected void deleteRuleTranslation(int ruleId) throws PssInternalException {
        DbProxyTranslatedId dbProxyTranslatedId;
        // A rule may have a translated id on each proxy, so every proxy is searched and each
        // DbLocationRule translation found is deleted; proxies with none are skipped.
        for (DbProxy dbProxy : DbProxies.loadAll(false)) {
            dbProxyTranslatedId = DbProxyTranslatedId.load(dbProxy, ruleId, DbLocationRule.class.getSimpleName(), false);
            if (dbProxyTranslatedId != null) {
                dbProxyTranslatedId.delete();
            }
        }
    }
}
