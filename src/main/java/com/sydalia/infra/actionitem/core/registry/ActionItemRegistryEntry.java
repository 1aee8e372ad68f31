/*
 * Holds one resource's action-item configuration: start blocking, agent-start flag, warning
 * resource, same and global dependencies, verify and run script settings, the reinstall flag and
 * ordered required fields. An entry is built either from a registry element plus product defaults,
 * or from a resource id alone using the defaults of the product that owns the "t"-prefixed message
 * key. toXmlRegistry writes the element names the XML constructor reads, and setToRegistry stores
 * it and clears the ActionItemRegistry singleton. Required-field values come from existing
 * parameters first, then from a GUI dialog, while batch mode fails instead of asking.
 */
package com.sydalia.infra.actionitem.core.registry;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.field.ActionItemRequiredField;
import com.sydalia.infra.actionitem.core.field.ActionItemRequiredFieldConnections;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.registry.RegistryElement;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.user.UserResponse;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequest;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestPredefinedDialog;
import com.sydalia.shared.util.ui.ButtonType;
import com.sydalia.shared.util.ui.UiButtons;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessageConstants;

import java.util.HashMap;
import java.util.LinkedList;

import org.jdom.Element;

public class ActionItemRegistryEntry {

    public static final String BLOCK_START = "block-start";
    public static final String IGNORE_FOR_AGENT_START = "ignore-for-agent-start";
    private static final String WARN_RESOURCE = "warning-resource-id";
    private static final String DEPENDENCIES = "dependencies";
    private static final String DEPEND_SAME = "depends-same";
    private static final String DEPEND_GLOBAL = "depends-global";
    private static final String RUN_SCRIPT = "run-script";
    private static final String TIMEOUT = "timeout";
    private static final String ALIAS = "alias";
    private static final String VERIFY_SCRIPT = "verify-script";
    private static final String ADD_STDIN = "add-stdin";
    private static final String SERVICE_ID = "service-id";
    public static final String REMOVE_UNINSTALL_IN_REINSTALL = "remove-uninstall-in-reinstall";
    private static final String REQUIRED_FIELDS = "required-fields";
    private int m_resourceId;
    /**
     * Starts true, is overwritten by the product default, then by the element's own block-start
     * child when present.
     */
    private boolean m_blockStart = true;
    private boolean m_ignoreForAgentStart = false;
    /**
     * Null means no warning resource; toXmlRegistry then writes no warning element.
     */
    private Integer m_warningResourceId = null;
    /**
     * Both dependency lists stay null until the first dependency is added, and the getters return
     * null rather than an empty list.
     */
    private LinkedList<Integer> m_dependenciesSame = null;
    private LinkedList<Integer> m_dependenciesGlobal = null;
    private String m_scriptVerify = null;
    private String m_scriptRun = null;
    private String m_scriptVerifyAddStdin = null;
    private String m_scriptRunAddStdin = null;
    /**
     * 2 * 60 * 1000 = 120000, kept when the script element has no timeout child.
     */
    private int m_scriptVerifyTimeout = 2 * 60 * 1000;
    private int m_scriptRunTimeout = 2 * 60 * 1000;
    private String m_scriptVerifyAlias = null;
    private String m_scriptRunAlias = null;
    private boolean m_removeUninstallInReinstall = false;
    /**
     * The map gives lookup by name and the list keeps declaration order; both must hold the same
     * names, so setRequiredFields rebuilds them together.
     */
    private HashMap<String, ActionItemRequiredField> m_requiredFields = new HashMap<>();
    private LinkedList<String> m_requiredFieldsOrder = new LinkedList<>();

    /**
     * For resource 42 the product is looked up by message key "t42"; with no owning product the
     * field defaults (block-start true, reinstall flag false) stay.
     */
    public ActionItemRegistryEntry(int resourceId) throws PssInternalException {
        m_resourceId = resourceId;

        String product = new UiMessageConstants().getProduct("t" + resourceId);
        if (product == null) {
            return;
        }
        ProductsRegistryDefaults defaults = new ProductsRegistryDefaults(product);
        m_blockStart = defaults.getBlockStart();
        m_removeUninstallInReinstall = defaults.getRemoveUninstallInReinstall();
    }

    public ActionItemRegistryEntry(Element xml, ProductsRegistryDefaults defaults) throws PssInternalException {
        // The element name carries the id after a one-letter prefix: "t42" gives 42, and a
        // non-numeric rest throws NumberFormatException.
        m_resourceId = Integer.parseInt(xml.getName().substring(1));

        m_blockStart = defaults.getBlockStart();
        String block = xml.getChildText(BLOCK_START);
        if (block != null) {
            m_blockStart = Boolean.parseBoolean(block);
        }

        String ignore = xml.getChildText(IGNORE_FOR_AGENT_START);
        if (ignore != null) {
            m_ignoreForAgentStart = Boolean.parseBoolean(ignore);
        }

        String warn = xml.getChildText(WARN_RESOURCE);
        if (warn != null) {
            m_warningResourceId = new Integer(warn);
        }

        Element dependencies = xml.getChild(DEPENDENCIES);
        if (dependencies != null) {
            // Each depends-same child's text is parsed in document order; the list is created on
            // the first child, so none leaves it null.
            for (Object same : dependencies.getChildren(DEPEND_SAME)) {
                Element sameXml = (Element) same;
                if (m_dependenciesSame == null) {
                    m_dependenciesSame = new LinkedList<>();
                }
                m_dependenciesSame.add(Integer.parseInt(sameXml.getText()));
            }
            for (Object global : dependencies.getChildren(DEPEND_GLOBAL)) {
                Element globalXml = (Element) global;
                if (m_dependenciesGlobal == null) {
                    m_dependenciesGlobal = new LinkedList<>();
                }
                m_dependenciesGlobal.add(Integer.parseInt(globalXml.getText()));
            }
        }

        // Service id, add-stdin and alias are each null when their child is missing; the timeout
        // keeps 120000 unless given.
        Element verifyScript = xml.getChild(VERIFY_SCRIPT);
        if (verifyScript != null) {
            m_scriptVerify = verifyScript.getChildText(SERVICE_ID);
            m_scriptVerifyAddStdin = verifyScript.getChildText(ADD_STDIN);
            m_scriptVerifyAlias = verifyScript.getChildText(ALIAS);
            String timeout = verifyScript.getChildText(TIMEOUT);
            if (timeout != null) {
                m_scriptVerifyTimeout = Integer.parseInt(timeout);
            }
        }
        Element runScript = xml.getChild(RUN_SCRIPT);
        if (runScript != null) {
            m_scriptRun = runScript.getChildText(SERVICE_ID);
            m_scriptRunAddStdin = runScript.getChildText(ADD_STDIN);
            m_scriptRunAlias = runScript.getChildText(ALIAS);
            String timeout = runScript.getChildText(TIMEOUT);
            if (timeout != null) {
                m_scriptRunTimeout = Integer.parseInt(timeout);
            }
        }

        // Same pattern as block-start: product default first, element child overrides it.
        m_removeUninstallInReinstall = defaults.getRemoveUninstallInReinstall();
        String remove = xml.getChildText(REMOVE_UNINSTALL_IN_REINSTALL);
        if (remove != null) {
            m_removeUninstallInReinstall = Boolean.parseBoolean(remove);
        }

        Element requiredFields = xml.getChild(REQUIRED_FIELDS);
        if (requiredFields != null) {
            // Every child of required-fields becomes a field; a repeated name replaces the map
            // value but is listed twice in the order.
            for (Object required : requiredFields.getChildren()) {
                Element requiredXml = (Element) required;
                ActionItemRequiredField field = new ActionItemRequiredField(requiredXml);
                m_requiredFields.put(field.getName(), field);
                m_requiredFieldsOrder.add(field.getName());
            }
        }
    }

    /**
     * Appends without checking for duplicates.
     */
    public void addDependencySame(int resourceId) {
        if (m_dependenciesSame == null) {
            m_dependenciesSame = new LinkedList<>();
        }
        m_dependenciesSame.add(resourceId);
    }

    public void addDependencyGlobal(int resourceId) {
        if (m_dependenciesGlobal == null) {
            m_dependenciesGlobal = new LinkedList<>();
        }
        m_dependenciesGlobal.add(resourceId);
    }

    public LinkedList<Integer> getDependenciesSame() throws PssInternalException {
        return m_dependenciesSame;
    }

    public LinkedList<Integer> getDependenciesGlobal() throws PssInternalException {
        return m_dependenciesGlobal;
    }

    public int getResourceId() {
        return m_resourceId;
    }

    public String getScriptVerify() throws PssInternalException {
        return m_scriptVerify;
    }

    public String getScriptVerifyAlias() throws PssInternalException {
        return m_scriptVerifyAlias;
    }

    public String getScriptRunAlias() throws PssInternalException {
        return m_scriptRunAlias;
    }

    /**
     * Alias and timeout are left as they were.
     */
    public void setScriptVerify(String serviceId, String addStdin) throws PssInternalException {
        m_scriptVerify = serviceId;
        m_scriptVerifyAddStdin = addStdin;
    }

    public String getScriptRun() throws PssInternalException {
        return m_scriptRun;
    }

    public void setScriptRun(String serviceId, String addStdin) throws PssInternalException {
        m_scriptRun = serviceId;
        m_scriptRunAddStdin = addStdin;
    }

    public String getScriptVerifyAddStdin() throws PssInternalException {
        return m_scriptVerifyAddStdin;
    }

    public String getScriptRunAddStdin() throws PssInternalException {
        return m_scriptRunAddStdin;
    }

    public int getScriptRunTimeout() throws PssInternalException {
        return m_scriptRunTimeout;
    }

    public int getScriptVerifyTimeout() throws PssInternalException {
        return m_scriptVerifyTimeout;
    }

    public boolean getBlockStart() throws PssInternalException {
        return m_blockStart;
    }

    public void setBlockStart(boolean block) throws PssInternalException {
        m_blockStart = block;
    }

    public boolean getIgnoreForAgentStart() throws PssInternalException {
        return m_ignoreForAgentStart;
    }

    public void setIgnoreForAgentStart(boolean ignore) throws PssInternalException {
        m_ignoreForAgentStart = ignore;
    }

    public boolean getRemoveUninstallInReinstall() throws PssInternalException {
        return m_removeUninstallInReinstall;
    }

    public void setRemoveUninstallInReinstall(boolean remove) throws PssInternalException {
        m_removeUninstallInReinstall = remove;
    }

    public Integer getWarningResource() throws PssInternalException {
        return m_warningResourceId;
    }

    public void setWarningResource(Integer resource) throws PssInternalException {
        m_warningResourceId = resource;
    }

    /**
     * Joins display names in declaration order with commas, e.g. fields shown as "Host" and "Port"
     * give "Host,Port"; no fields give "".
     */
    public String getRequiredFields(UiLanguage language) throws PssInternalException {
        String result = "";
        for (String name : m_requiredFieldsOrder) {
            ActionItemRequiredField field = m_requiredFields.get(name);
            if (result.length() > 0) {
                result += ",";
            }
            result += field.getDisplay(language);
        }
        return result;
    }

    /**
     * Existing values are checked first without forcing; if every required field has a value they
     * are returned. Batch mode then fails with error 11608 instead of asking. Otherwise the dialog
     * answers are checked again with force, so a still-missing field throws.
     */
    public Parameters getRequiredFieldsValues(boolean batchMode, int userId, ActionItem item, GuiApi guiApi, UiLanguage language, Parameters existingValues) throws PssInternalException {
        Parameters parameters = getRequiredFieldsValuesFromExisting(existingValues, false);
        if (parameters != null) {
            return parameters;
        }
        if (batchMode) {
            InfraException e = new InfraException(null, "missing fields");
            e.setErrorNumber(11608);
            throw e;
        }
        Parameters newValues = getRequiredFieldsValuesFromUser(userId, item, guiApi, language, existingValues);
        return getRequiredFieldsValuesFromExisting(newValues, true);
    }

    /**
     * Works on a deep clone so removing matched names leaves the caller's parameters untouched.
     * Required fields are copied in declaration order and removed from the clone, then the
     * leftovers are appended: required host plus extra x gives host then x. A null or empty value
     * counts as missing; with force it throws listing all required names, without force it returns
     * null.
     */
    private Parameters getRequiredFieldsValuesFromExisting(Parameters existingValuesOriginal, boolean force) throws PssInternalException {
        Parameters existingValues = existingValuesOriginal.deepClone();
        Parameters parameters = new Parameters();
        for (String name : m_requiredFieldsOrder) {
            ActionItemRequiredField field = m_requiredFields.get(name);
            String value = existingValues.getParameterValue(field.getName(), false);
            if (value == null || value.length() == 0) {
                if (force) {
                    throw new InfraException(null, "cannot run this action without all required fields: (" + new EnhancedSet(m_requiredFields.keySet()).toNiceString() + ")");
                } else {
                    return null;
                }
            }
            parameters.setParameter(field.getName(), value);
            existingValues.removeParameter(field.getName());
        }
        parameters.setParameters(existingValues);
        return parameters;
    }

    private Parameters getRequiredFieldsValuesFromUser(int userId, ActionItem item, GuiApi guiApi, UiLanguage language, Parameters existingValues) throws PssInternalException {
        // Message 11600 with OK and Cancel buttons; the dialog gets one child element per required
        // field, in declaration order.
        UiMessage uiMessage = new UiMessage(11600);
        UiButtons buttons = new UiButtons();
        buttons.add(ButtonType.OK);
        buttons.add(ButtonType.CANCEL);

        Element dialogData = new Element("main");
        for (String name : m_requiredFieldsOrder) {
            ActionItemRequiredField field = m_requiredFields.get(name);
            dialogData.addContent(field.getXmlDialog(userId, item, guiApi, language, false, existingValues));
        }
        // Outside GUI mode an empty result is returned, which the forced recheck in
        // getRequiredFieldsValues rejects whenever any field is required.
        if (!GuiApi.isGuiMode(guiApi)) {
            return new Parameters();
        }
        final NotifyRequest userRequest = new NotifyRequestPredefinedDialog(buttons, uiMessage, "action-items-fields-specific", dialogData);
        UserResponse userResponse = guiApi.signalUserAction(userRequest, null);
        // Any button other than OK signals a process abort through guiApi.
        if (!userResponse.getButton().equals(ButtonType.OK)) {
            guiApi.signalProcessAbort(new InfraException(null, "canceled specific parameters"));
        }
        Parameters result = new Parameters();
        result.setParameters(userResponse.getParameters());
        return result;
    }

    /**
     * Replaces both collections; the argument order becomes the declaration order.
     */
    public void setRequiredFields(ActionItemRequiredField... fields) throws PssInternalException {
        m_requiredFields = new HashMap<>();
        m_requiredFieldsOrder = new LinkedList<>();
        for (ActionItemRequiredField field : fields) {
            m_requiredFieldsOrder.add(field.getName());
            m_requiredFields.put(field.getName(), field);
        }
    }

    /**
     * Creates the product directory under the products root, writes this entry's element at its
     * resources path, then refreshes the registry so the next getInstance rereads the tree.
     */
    public void setToRegistry(ProductCode product) throws PssInternalException {
        String path = ActionItemRegistry.PRODUCTS + product.getCode();
        QuickRegistry.createDir(path);
        QuickRegistry.setTree(path + "/" + ActionItemRegistry.RESOURCES, toXmlRegistry());
        ActionItemRegistry.refresh();
    }

    public Element toXmlRegistry() throws PssInternalException {
        // Timeouts, aliases and the remove-uninstall-in-reinstall flag are written so they keep
        // their values when the tree is read back.
        Element main = new RegistryElement("t" + m_resourceId);
        // Both flags are always written, so a reread entry does not fall back to product defaults.
        main.addContent(new Element(BLOCK_START).setText(Boolean.toString(m_blockStart)));
        main.addContent(new Element(IGNORE_FOR_AGENT_START).setText(Boolean.toString(m_ignoreForAgentStart)));
        if (m_warningResourceId != null) {
            main.addContent(new Element(WARN_RESOURCE).setText(m_warningResourceId.toString()));
        }

        // The dependencies element is added even when empty; reading selects children by name, so
        // the global-before-same order does not matter.
        Element dependencies = new Element(DEPENDENCIES);
        main.addContent(dependencies);
        if (m_dependenciesGlobal != null) {
            for (Integer depends : m_dependenciesGlobal) {
                dependencies.addContent(new Element(DEPEND_GLOBAL).setText(depends.toString()));
            }
        }
        if (m_dependenciesSame != null) {
            for (Integer depends : m_dependenciesSame) {
                dependencies.addContent(new Element(DEPEND_SAME).setText(depends.toString()));
            }
        }
        // A script element is written only when its service id is set, and then always carries the
        // current timeout.
        if (m_scriptVerify != null) {
            Element script = new Element(VERIFY_SCRIPT);
            main.addContent(script);
            script.addContent(new Element(SERVICE_ID).setText(m_scriptVerify));
            if (m_scriptVerifyAddStdin != null) {
                script.addContent(new Element(ADD_STDIN).setText(m_scriptVerifyAddStdin));
            }
            if (m_scriptVerifyAlias != null) {
                script.addContent(new Element(ALIAS).setText(m_scriptVerifyAlias));
            }
            script.addContent(new Element(TIMEOUT).setText(Integer.toString(m_scriptVerifyTimeout)));
        }
        if (m_scriptRun != null) {
            Element script = new Element(RUN_SCRIPT);
            main.addContent(script);
            script.addContent(new Element(SERVICE_ID).setText(m_scriptRun));
            if (m_scriptRunAddStdin != null) {
                script.addContent(new Element(ADD_STDIN).setText(m_scriptRunAddStdin));
            }
            if (m_scriptRunAlias != null) {
                script.addContent(new Element(ALIAS).setText(m_scriptRunAlias));
            }
            script.addContent(new Element(TIMEOUT).setText(Integer.toString(m_scriptRunTimeout)));
        }
        main.addContent(new Element(REMOVE_UNINSTALL_IN_REINSTALL).setText(Boolean.toString(m_removeUninstallInReinstall)));
        if (m_requiredFields.size() > 0) {
            Element fields = new Element(REQUIRED_FIELDS);
            main.addContent(fields);
            // Each field writes its own element, which the XML constructor reads back through
            // ActionItemRequiredField(Element).
            for (ActionItemRequiredField field : m_requiredFields.values()) {
                fields.addContent(field.getXmlRegistry());
            }
        }
        return main;
    }

    /**
     * Registers every required field with the connections for this item, in declaration order.
     */
    public void updateRequiredFields(ActionItemRequiredFieldConnections connections, ActionItem item) throws PssInternalException {
        for (String name : m_requiredFieldsOrder) {
            ActionItemRequiredField field = m_requiredFields.get(name);
            connections.add(field, item);
        }
    }

}
