/*
 * Holds the SLA behaviour shared by the availability and performance dialogs, whose constructors
 * only set the inherited query names, file name and logger name. It builds the screen constants
 * from three tab directories and filters them for the user. It checks each rule node of a
 * definition against the database before saving. It deletes old definitions and their per-proxy
 * translated ids, and reports the informer mode used for SLA updates.
 */
package com.sydalia.infra.dialogs.sla;

import com.sydalia.infra.db.DbDefinition;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbProxyTranslatedId;
import com.sydalia.infra.db.DbSlaDefinition;
import com.sydalia.infra.db.DbSlaDefinitions;
import com.sydalia.infra.db.DbSlaRule;
import com.sydalia.infra.dialogs.NewFormatDialog;
import com.sydalia.infra.dialogs.utils.DialogsErr;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class SlaDialog extends NewFormatDialog {

    /**
     * Shared by every instance and reassigned on each getGuiConstants call; no other method here
     * reads it.
     */
    private static Logger logger;

    SlaDialog() {
    }

    protected Document getGuiConstants(int userId) throws PssInternalException {

        // Loaded here rather than in the constructor, because the subclass constructors set
        // loggerName only after this class's constructor has run.
        logger = LogService.loadLogger(loggerName, null, "IN",
                "FP", null, null, false, null);

        Element root = new Element("SCREEN");
        root.setAttribute("name", "SLA");

        root.addContent(getTab("AVAILABILITY",
                "./products/i3fp/dialogs/etc/sla/availability/"));
        root.addContent(getTab("SERVICE_TIME",
                "./products/i3fp/dialogs/etc/sla/service/"));
        root.addContent(getTab("RESPONSE_TIME",
                "./products/i3fp/dialogs/etc/sla/response/"));

        logger.fine(" GUI SLA constants : ", new Object[] { root });

        // selectRelevantConstants filters the three tabs for the user, and the inherited
        // responseElm is then closed with an error element whose code is 0.
        responseElm.addContent(selectRelevantConstants(root, userId));

        return new Document(responseElm.addContent(new DialogsErr()
                .getNoError()));

    }

    /**
     * Accepts every definition as is; the checks happen per rule in validateDefinitionRule.
     */
    protected void validateDefinition(Element definition)
            throws PssInternalException {


    }

    /**
     * A proxy alias is required. Each rule's value1 node is checked by
     * DbSlaDefinitions.validateRule against the definition id, proxy, entity, technology, SLA type
     * and activity type.
     */
    protected void validateDefinitionRule(Element definition,
            Element eventClassFilter) throws PssInternalException {

        String proxyAlias = getDefinitionProxyAlias(definition);
        String defId = getDefinitionId(definition);

        String technology = getDefinitionParameter(definition, "technology");
        String slaType = getDefinitionParameter(definition, "sla_type");
        String activityType = getDefinitionParameter(definition,
                "activity_type");
        String entity = getDefinitionParameter(definition, "entity");

        // Stays -1 when the alias names no known proxy, and validation still runs with that id.
        int proxyId = -1;
        if ((proxyAlias != null) && (!"".equals(proxyAlias))) {
            DbProxy proxy = DbProxy.loadByAlias(proxyAlias, false);
            if (proxy != null)
                proxyId = proxy.getId();

            List<Parameters> rules = getDefinitionRulesParameters(eventClassFilter);
            // An empty rule list passes without any database check.
            if (rules.size() > 0) {

                for (Parameters parameters : rules) {
                    String node = parameters.getParameterValue("value1", true);

                    try {
                        // defId must parse as an integer. Otherwise Integer.valueOf throws
                        // NumberFormatException, which this catch does not handle.
                        DbSlaDefinitions.validateRule(Integer.valueOf(defId),
                                proxyId, entity, technology, slaType,
                                activityType, node);
                    } catch (PssInternalException e) {
                        // Rewraps the failure as an InfraException and keeps its message.
                        throw new InfraException(e, e.getMessage());
                    }
                }

            }

        } else {
            // A null or empty alias fails at once with error number 11145, before any rule is
            // looked at.
            InfraException ie = new InfraException(null, "Node is required");
            ie.setErrorNumber(11145);
            throw ie;
        }
    }

    protected void deleteOldDefinition(String oldDefinitionId)
            throws PssInternalException {

        // The old id must be numeric. The definition is loaded by that id and then deletes itself.
        DbSlaDefinition dbDefinition = new DbSlaDefinition(Integer
                .valueOf(oldDefinitionId).intValue(), true);
        dbDefinition.deleteDefinition();
    }

    protected DbDefinition getSavedDefinition(int id) throws PssInternalException {

        return DbSlaDefinition.loadById(id, true);
    }

    protected String getInformerMode() throws PssInternalException {

        return "SLA_UPDATE";
    }

    /**
     * Loads all proxies and the definition, then has the definition remove its translations across
     * those proxies.
     */
    public void deleteTranslations(int definitionId)
            throws PssInternalException {
        DbProxies proxies = DbProxies.loadAll(false);
        DbSlaDefinition definition = DbSlaDefinition.loadById(definitionId,
                true);

        definition.deleteTranslations(proxies, null);

    }

    @Override
    protected void deleteRuleTranslation(int ruleId)
            throws PssInternalException {

        DbProxies allProxies = DbProxies.loadAll(false);
        // Each proxy may hold its own translated id for the rule, keyed by the DbSlaRule class
        // name; only the entries that are found get deleted.
        for (DbProxy dbProxy : allProxies) {
            DbProxyTranslatedId translated = DbProxyTranslatedId.load(dbProxy,
                    ruleId, DbSlaRule.class.getSimpleName(), false);
            if (translated != null)
                translated.delete();
        }

    }
}
