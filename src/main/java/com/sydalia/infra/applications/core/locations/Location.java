/*
 * Represents one location definition: a named set of IP ranges (rules) tied to a single proxy or
 * to all proxies. An instance is built either from stored rows, with rules appended one by one
 * through loadRule, or from a request element whose name, proxy and RULE children are parsed and
 * validated. add, update and delete write the definition and its rules to the database and then
 * run syncAndInform. update works out which rules to write by comparing the in-memory rules with a
 * fresh copy loaded from the database.
 */
package com.sydalia.infra.applications.core.locations;

import com.sydalia.infra.db.DbLocationDefinition;
import com.sydalia.infra.db.DbLocationRule;
import com.sydalia.infra.db.DbLocationRules;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.dialogs.DialogsConsts;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.parameters.list.InterfaceObjectWithParameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.shared.util.xml.syntax.XmlSyntax;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import org.jdom.Element;

public class Location implements InterfaceObjectWithParameters
{

    /**
     * Child element names read from request XML, also used as the parameter keys written by
     * getParameters.
     */
    public static final String PROXY = "PROXY";
    public static final String NAME = "DEFINITION_NAME";
    public static final String ID = "ID";
    public static final String RULES = "RULES";
    public static final String RULE = "RULE";

    /**
     * Separator between start and end address in a rule's text form; LocationRule.toString uses it
     * too, so printed rules parse back the same way.
     */
    public static final String IP_SEP = "-";

    private DbLocationDefinition m_definition;
    private UiLanguage m_language;
    /**
     * Null means the definition applies to all proxies, in which case the definition's proxy id is
     * DbProxy.PROXY_ALL_ID.
     */
    private DbProxy m_proxy;
    private LinkedList<LocationRule> m_rules;

    /**
     * Builds from a stored row with an empty rule list; callers append the stored rules through
     * loadRule.
     */
    public Location(DbLocationDefinition definition, UiLanguage language, DbProxies dbProxies) throws PssInternalException {
        m_definition = definition;
        m_language = language;
        m_rules = new LinkedList<LocationRule>();

        if (m_definition.getProxyId()== DbProxy.PROXY_ALL_ID) {
            m_proxy = null;
        }
        else {
            m_proxy = dbProxies.getById(m_definition.getProxyId());
        }
    }

    /**
     * setProxy must run before setRules, because rule validation uses the proxy id held in
     * m_proxy. With isEdit the existing row is loaded by ID; otherwise a new row object is
     * created, and its name is checked against existing definitions at the end.
     */
    public Location(Element root, boolean isEdit) throws PssInternalException
    {
        m_language = new UiLanguage(root);

        if (isEdit) {
            int id = XmlUtility.getChildTextMandatoryAsInt(root, ID);
            m_definition = DbLocationDefinition.loadById(id, true);
        }
        else {
            m_definition = new DbLocationDefinition();
        }

        String name = XmlUtility.getChildTextMandatory(root, NAME);
        // Checks the name against the dialog's allowed characters before it is stored.
        DbField.isValidDbTextField(name,true,DialogsConsts.getValidChars());
        m_definition.setName(name);
        
        setProxy(root);
        setRules(root);

        verifyNotExisting(isEdit);
    }

    /**
     * Replaces the rule list with the RULE children. Text without the separator becomes a
     * one-address range, so "a" gives start=a and end=a. Otherwise the text is split at the first
     * separator, so "a-b" gives start=a and end=b. Each rule is validated against the proxy id
     * (PROXY_ALL_ID when no proxy) and the definition id before it is kept.
     */
    private void setRules(Element root) throws PssInternalException {

        m_rules = new LinkedList<LocationRule>();
        int proxyId = DbProxy.PROXY_ALL_ID;
        if (m_proxy!= null) {
            proxyId = m_proxy.getId();
        }

        for (Element rule : XmlUtility.getChildren(root, RULE)) {

            String text = rule.getText();
            int sepIndex = text.indexOf(IP_SEP);
            String startIp,endIp;
            if (sepIndex == -1 ) {
                startIp = text;
                endIp = text;
            }
            else {
                startIp = text.substring(0,sepIndex);
                endIp = text.substring(sepIndex+IP_SEP.length());
            }


            LocationRule locationRule = new LocationRule(startIp,endIp);
            locationRule.validate(proxyId,m_definition.getId());

            m_rules.add(locationRule);
        }


    }

    /**
     * The proxy text is compared exactly with Code.ALL's text in the request's language. A match
     * selects all proxies; any other text is loaded as a proxy alias.
     */
    private void setProxy(Element root) throws PssInternalException {
        String proxy = XmlUtility.getChildTextMandatory(root, PROXY);
        if (proxy.equals(Code.ALL.getResourceText(m_language))) {
            m_proxy = null;
            m_definition.setProxyId(DbProxy.PROXY_ALL_ID);
        }
        else {
            m_proxy = DbProxy.loadByAlias(proxy,true);
            m_definition.setProxyId(m_proxy.getId());
        }
    }

    /**
     * Runs only for new definitions: if a stored definition already has this name, an
     * InfraException 11661 is thrown carrying the name.
     */
    private void verifyNotExisting(boolean isEdit) throws PssInternalException {
        if (isEdit) {
            return;
        }

        DbLocationDefinition existing = DbLocationDefinition.loadByName(m_definition.getName(),false);
        if (existing == null) {
            return;
        }

        InfraException e = new InfraException(11661, "already exist");
        e.setParameter("name", m_definition.getName());
        throw e;


    }

    /**
     * True when the definition covers all proxies or its proxy id equals the given proxy's id.
     */
    public boolean isMatch(DbProxy proxy) throws PssInternalException {
        if (m_definition.getProxyId() == DbProxy.PROXY_ALL_ID) {
            return true;
        }
        if (m_definition.getProxyId() == proxy.getId()) {
            return true;
        }
        return false;
    }

    /**
     * The configuration argument is not read. The proxy is reported by alias, or by the localized
     * "all" text when there is none.
     */
    public Parameters getParameters(Object configuration) throws PssInternalException {
        Parameters parameters = new Parameters();
        parameters.setParameter(ID, m_definition.getId());
        parameters.setParameter(NAME, m_definition.getName());

        String proxy;
        if (m_proxy == null) {
            proxy = Code.ALL.getResourceText(m_language);
        }
            else {
            proxy = m_proxy.getAlias();
        }
        parameters.setParameter(PROXY, proxy);

        parameters.setParameter(RULES,new EnhancedList<LocationRule>(m_rules).toNiceString());
        return parameters;
    }

    /**
     * Falls back to Object's form if building the parameters throws.
     */
    public String toString() {
        try {
            return getParameters(null).toString();
        }
        catch (Exception e) {
            return super.toString();
        }
    }

    /**
     * Adds one RULE child per rule in the same "start-end" or single-address text that setRules
     * parses.
     */
    public Element toXml() throws PssInternalException
    {
        Element result = ParametersXml.toXml(this.getParameters(null), "sla-definition", XmlSyntax.ROWSET);
        for (LocationRule rule : m_rules) {
            result.addContent((new Element(RULE)).setText(rule.toString()));
        }
        return result;
    }

    /**
     * Appends a stored rule; used by loadExisting and by Locations when attaching rules.
     */
    public void loadRule(DbLocationRule rule) throws PssInternalException {
        m_rules.add(new LocationRule(rule));
    }

    public static Location loadExisting(Element root) throws PssInternalException {
        UiLanguage language = new UiLanguage(root);
        int id = XmlUtility.getChildTextMandatoryAsInt(root, ID);
        return loadExisting(language,id);
    }

    /**
     * Loads the definition, all proxies, and the rules stored under this definition id.
     */
    private static Location loadExisting(UiLanguage language, int id) throws PssInternalException {
        DbProxies dbProxies = DbProxies.loadAll(true);
        DbLocationDefinition definition =  DbLocationDefinition.loadById(id,true);
        Location location = new Location(definition,language,dbProxies);

        for (DbLocationRule rule : DbLocationRules.loadByDefinitionId(id,false)) {
            location.loadRule(rule);
        }

        return location;
    }

    /**
     * Deletes translations before the definition row, then syncs and informs proxies.
     */
    public void delete() throws PssInternalException
    {
        m_definition.deleteTranslations(null,null);
        m_definition.deleteDefinition();

        syncAndInform();
    }

    /**
     * Syncs to all proxies, then sends one LOCATIONS_UPDATE informer request per stored proxy,
     * each through its own requestor.
     */
    private void syncAndInform() throws PssInternalException {
        SyncProxy.syncToAllProxies(false,true,true);

        for (DbProxy dbProxy : DbProxies.loadAll(true)) {

            InformerParameters parameters = new InformerParameters(
                    RegisteredProductInfrastructure.PRODUCT_CODE.getCode(),
                    InstallationCode.FOCAL.getCode(),
                    null, Integer.valueOf(dbProxy.getId()), "LOCATIONS_UPDATE");

            InformerRequestor requestor = new InformerRequestor();
            requestor.addRequest(parameters);
            requestor.send();
        }
    }

    /**
     * Writes the definition row, then the rule changes, then translations, and finally syncs.
     */
    public void update() throws PssInternalException
    {
        m_definition.update();
        updateRules();

        m_definition.updateTranslations(null);

        syncAndInform();
    }

    /**
     * Reloads the stored version of this definition so its rules serve as the old set to compare
     * against.
     */
    private void updateRules() throws PssInternalException {


        Location extistingLocation = loadExisting(m_language,m_definition.getId());
        updateRules(extistingLocation.m_rules,this.m_rules);
    }

    /**
     * Rules compare by their text form. Old rules missing from the new set are deleted, new rules
     * missing from the old set are added, and unchanged rules are not touched. Example: old {a,
     * b-c} and new {a, d} deletes b-c and adds d. The rules being deleted come from the reloaded
     * copy, so they carry their stored rows.
     */
    private void updateRules(Collection<LocationRule> oldRules, Collection<LocationRule> newRules) throws PssInternalException {

        ArrayList<LocationRule> toDelete = new ArrayList<LocationRule>();
        toDelete.addAll(oldRules);
        toDelete.removeAll(newRules);
        deleteRules(toDelete);

        ArrayList<LocationRule> toAdd = new ArrayList<LocationRule>();
        toAdd.addAll(newRules);
        toAdd.removeAll(oldRules);
        addRules(toAdd);
    }

    /**
     * Stores each given rule under this definition's id.
     */
    private void addRules(ArrayList<LocationRule> toDelete) throws PssInternalException {
        for (LocationRule rule : toDelete) {
            addRule(rule);
        }
    }

    private void deleteRules(ArrayList<LocationRule> toDelete) throws PssInternalException {
        for (LocationRule rule : toDelete) {
            rule.delete();
        }
    }

    /**
     * The definition row is added first so its id is available when the rules are stored.
     */
    public void add() throws PssInternalException
    {
        m_definition.add();
        for (LocationRule rule : m_rules) {
            addRule(rule);
        }
        m_definition.updateTranslations(null);

        syncAndInform();
    }

    private void addRule(LocationRule rule) throws PssInternalException {
        rule.add(m_definition.getId());
    }


}
