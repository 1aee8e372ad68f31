/*
 * Models one agent installed on a server, built from a database row and the shared load data.
 * initializeAgent resolves the server, the installation and the product, installation and
 * technology codes, then loads display names in the load data's language. list and toXml write the
 * agent as an XML "row"; that same row, plus an OPERATION element, is the body of every control
 * request sent to the agent's server. A failed request marks the cached status unknown and
 * rethrows an exception carrying the agent's resource parameters. Start requests can be blocked by
 * pending action items, IVP results are stored as size-limited XML strings, and permission checks
 * combine proxy technology rights with per-instance rights. initializeAgent must run before most
 * other members, since they read m_server, m_installation and m_data.
 */
package com.sydalia.infra.agents.core.agent;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.alerts.setup.components.RegisteredProductAlertsPoint;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.actionitem.core.registry.ActionItemRegistry;
import com.sydalia.infra.agents.AgentsLogger;
import com.sydalia.infra.agents.core.AgentsLoadData;
import com.sydalia.infra.agents.core.operation.AgentOperation;
import com.sydalia.infra.agents.core.operation.AgentOperationIvp;
import com.sydalia.infra.agents.core.operation.AgentOperationStart;
import com.sydalia.infra.agents.core.operation.AgentOperationStatus;
import com.sydalia.infra.agents.core.response.AgentResponse;
import com.sydalia.infra.agents.core.response.AgentResponseStatus;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallationType;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.dbms.QuickBind;
import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequest;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestMessageNotification;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.ResourceTechnology;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeInstance;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;
import com.sydalia.shared.util.streams.DynamicBufferPrintStream;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.PsDateFormat;
import com.sydalia.shared.util.ui.ButtonType;
import com.sydalia.shared.util.ui.UiButtons;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessageConstants;
import com.sydalia.shared.util.ui.UiMessages;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlStreamWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Sorted by getOrder, so agents of the infrastructure and Pw products come before other products'
 * agents. Subclasses supply the display instance name, the related instance ids and the template
 * check.
 */
public abstract class AgentWithStatus implements Comparable<AgentWithStatus>
{
   /**
    * Number of the UiMessage raised when blocking action items prevent an agent start.
    */
   public static final int ERROR_PENDING_ACTION_ITEMS_BLOCKING = 11572;

   /**
    * These names are read as columns of the initialization row, written as element names by list
    * and matched by getFieldValue.
    */
   public static final String INSTANCE_NAME = "INSTANCE_NAME";
   public static final String OPERATION = "OPERATION";
   public static final String SERVER_ID = "SERVER_ID";
   public static final String SERVER_NAME = "SERVER_NAME";
   public static final String IVP_CREATE_TIME = "IVP_CREATE_TIME";
   public static final String IVP_ERRORS = "IVP_ERRORS";
   public static final String AGENT_KEY = "AGENT_KEY";
   public static final String PRODUCT_NAME = "PRODUCT_NAME";
   public static final String INSTALLATION_ID = "INSTALLATION_ID";
   public static final String PROXY_ALIAS = "PROXY_ALIAS";
   public static final String PROXY_ID = "PROXY_ID";
   public static final String ENVIRONMENT_NAME = "ENVIRONMENT_NAME";
   public static final String TECHNOLOGY_CODE = "TECHNOLOGY_CODE";
   public static final String STATUS = "STATUS";
   public static final String STATUS_TIME = "STATUS_TIME";
   public static final String STATUS_TIME_LONG = "STATUS_TIME_LONG";

   protected static final String SERVER_PLATFORM_FLAVOR = "SERVER_PLATFORM_FLAVOR";
   public static final String SERVER_PLATFORM_OS = "SERVER_PLATFORM_OS";
   public static final String PRODUCT_CODE = "PRODUCT_CODE";
   protected static final String PRODUCT_FOLDER = "PRODUCT_FOLDER";
   public static final String INSTALLATION_CODE = "INSTALLATION_CODE";
   protected static final String USE_IVP = "USE_IVP";
   public static final String INSTALLATION_NAME = "INSTALLATION_NAME";
   public static final String TECHNOLOGY_NAME = "TECHNOLOGY_NAME";
   private static final String ALLOW_CONTROL = "ALLOW_CONTROL";

   private ProductCode m_productCode;
   private String m_productName;
   private String m_productFolder;
   private InstallationCode m_installationCode;
   protected String m_installationName;
   private TechnologyCode m_technologyCode;
   private String m_technologyName;
   private boolean m_useIvp;
   private String m_proxyAlias;
   /**
    * Null means not computed yet; isTemplateRelated fills it on first use.
    */
   private Boolean m_isTemplateRelated;
   private DbServer m_server;
   private DbInstallation m_installation;
   private AgentsLoadData m_data;

   /**
    * XML text of the IVP messages, with apostrophes stored as "&#146;"; empty when there are none.
    */
   private String m_ivpErrors = "";
   /**
    * Zero means no IVP time is known, and getDisplayIvpTime then shows an empty string.
    */
   private long m_ivpTime = 0;

   /**
    * Kept free of duplicates by setAdditionalEnvironment, and sorted in place only when displayed.
    */
   private LinkedList<String> m_environmentsNames = new LinkedList<String>();

   /**
    * Asks the subclass once and caches the result, so later changes are not seen until the field
    * is reset.
    */
   public boolean isTemplateRelated() throws PssInternalException
   {
      if (m_isTemplateRelated == null)
      {
         m_isTemplateRelated = isTemplateRelatedAndUpdate();
      }
      return m_isTemplateRelated;
   }

   public abstract String getDisplayInstanceName();

   public abstract Collection<Integer> getRelatedInstancesIds() throws PssInternalException;

   public abstract boolean isTemplateRelatedAndUpdate() throws PssInternalException;

   /**
    * A name already present is ignored, so one environment counts once however often it is added.
    */
   public void setAdditionalEnvironment(String environmentName)
   {
      if (!m_environmentsNames.contains(environmentName))
      {
         m_environmentsNames.add(environmentName);
      }
   }

   /**
    * Sorts the stored list itself, not a copy, so the list stays sorted after this call.
    */
   public String getDisplayEnvironments()
   {
      Collections.sort(m_environmentsNames);
      return new EnhancedSet<String>(m_environmentsNames).toNiceString();
   }

   public DbServer getServer()
   {
      return m_server;
   }

   public String getProxyAlias()
   {
      return m_proxyAlias;
   }

   /**
    * Hook whose text list inserts raw, just before the status elements; the base class adds
    * nothing.
    */
   protected String listAgentAdditional(boolean alwaysIncludeInstance) throws PssInternalException
   {
      return "";
   }

   public String getProductFolder()
   {
      return m_productFolder;
   }

   /**
    * Must run before any other instance method. SERVER_ID is resolved through the load data's
    * servers and INSTALLATION_ID through its installations.
    */
   public void initializeAgent(Parameters row, AgentsLoadData data)
   throws PssInternalException
   {
      m_data = data;
      RegisteredProducts products = RegisteredProducts.getInstance();

      int serverId = row.getParameterValueAsInteger(SERVER_ID, true);
      m_server = m_data.getServers().getById(serverId, true);
      m_proxyAlias = row.getParameterValue(PROXY_ALIAS, true);

      String productCode = row.getParameterValue(PRODUCT_CODE, false);
      m_productCode = products.produceProduct(productCode);
      m_productFolder = row.getParameterValue(PRODUCT_FOLDER, false);

      int installationId = row.getParameterValueAsInteger(INSTALLATION_ID, true);
      m_installation = m_data.getInstallation(installationId);

      String installationCode = getInstallationCode(row);
      m_installationCode = products.produceInstallationDynamic(installationCode);

      String technologyCode = row.getParameterValue(TECHNOLOGY_CODE, false);
      // A DB-null technology falls back to the product's technology and then to the
      // installation's. It may still end up null, which loadTranslations, getDisplayTechnologyCode
      // and isEnvironmentRelated all allow for.
      if (new DbField(technologyCode).isDbNull())
      {
         m_technologyCode = m_productCode.getTechnologyCode();
         if (m_technologyCode == null)
         {
            m_technologyCode = m_installationCode.getTechnologyCode();
         }
      }
      else
      {
         m_technologyCode = products.produceTechnology(technologyCode);
      }

      // Only the exact text "T" turns IVP on; any other value, such as "t" or "F", leaves it off.
      String useIvp = row.getParameterValue(USE_IVP, false);
      if (useIvp.equals("T"))
      {
         m_useIvp = true;
      }
      else
      {
         m_useIvp = false;
      }

      // Runs last because it needs m_data and all three codes to be set.
      loadTranslations();
   }

   public boolean isWindowsMachine() throws PssInternalException
   {
      if (m_server.getOsFlavor().equals(FactoryOsFlavor.WINDOWS))
      {
         return true;
      }
      return false;
   }

   /**
    * Parameters attached to UI messages and exceptions about this agent. agent-desc is always in
    * the default language, whatever language the load data uses.
    */
   public Parameters getResourceParameters() throws PssInternalException
   {
      Parameters parameters = new Parameters();
      parameters.setParameter("product", m_productCode);
      parameters.setParameter("installation", m_installationCode);
      parameters.setParameter("server", m_server.getName());
      parameters.setParameter("proxy", m_proxyAlias);
      parameters.setParameter("agent-desc", ComponentInstallationType.getNiceTranslation(m_productCode, m_installationCode, UiLanguage.DEFAULT));
      return parameters;
   }

   /**
    * Names are resolved in the load data's language. The technology name is empty when no
    * technology was resolved.
    */
   private void loadTranslations() throws PssInternalException
   {
      m_installationName    = m_installationCode.getResourceText(m_data.getLanguage());
      m_productName         = m_productCode.getResourceText(m_data.getLanguage());
      if (m_technologyCode == null)
         m_technologyName      = "";
      else
         m_technologyName      = m_technologyCode.getResourceText(m_data.getLanguage());
   }

   /**
    * The base class always allows control; subclasses can override this, and list reports the
    * result as ALLOW_CONTROL.
    */
   public boolean isAllowControl() throws PssInternalException
   {
      return true;
   }

   /**
    * Writes one <row> element as a single printed line. translateKey selects the translated
    * installation id for AGENT_KEY. includeIvpResult adds the decoded IVP messages as text in the
    * load data's language.
    */
   public void list(PrintStream output, boolean includeIvpResult, boolean translateKey, boolean alwaysIncludeInstance) throws PssInternalException
   {
      StringBuffer buffer = new StringBuffer();

      buffer.append(XmlStreamWriter.getXmlTagStart("row", null));

      buffer.append(XmlStreamWriter.getXmlElement(AGENT_KEY, getKey(translateKey), null, false));
      buffer.append(XmlStreamWriter.getXmlElement(PRODUCT_CODE, m_productCode, null));
      buffer.append(XmlStreamWriter.getXmlElement(PRODUCT_FOLDER, m_productFolder, null, false));
      buffer.append(XmlStreamWriter.getXmlElement(ALLOW_CONTROL, isAllowControl(), null));
      buffer.append(XmlStreamWriter.getXmlElement(INSTALLATION_CODE, m_installationCode, null));
      buffer.append(XmlStreamWriter.getXmlElement(INSTALLATION_ID, m_installation.getId(), null));
      buffer.append(XmlStreamWriter.getXmlElement(TECHNOLOGY_CODE, getDisplayTechnologyCode(), null, false));
      buffer.append(XmlStreamWriter.getXmlElement(PROXY_ID, m_server.getProxy().getId(), null));
      buffer.append(XmlStreamWriter.getXmlElement(SERVER_ID, m_server.getId(), null));
      buffer.append(XmlStreamWriter.getXmlElement(SERVER_NAME, m_server.getName(), null, false));
      buffer.append(XmlStreamWriter.getXmlElement(SERVER_PLATFORM_OS, m_server.getOsType().getResourceText(m_data.getLanguage()), null, false));

      buffer.append(XmlStreamWriter.getXmlElement(PROXY_ALIAS, m_proxyAlias, null, false));
      buffer.append(XmlStreamWriter.getXmlElement(USE_IVP, Boolean.toString(m_useIvp), null, false));
      buffer.append(XmlStreamWriter.getXmlElement(PRODUCT_NAME, getDisplayProduct(false), null, false));
      buffer.append(XmlStreamWriter.getXmlElement(INSTALLATION_NAME, getDisplayInstallation(), null, false));
      buffer.append(XmlStreamWriter.getXmlElement(TECHNOLOGY_NAME, m_technologyName, null, false));
      // FOLDER is the server's installation folder, not the product folder written above.
      buffer.append(XmlStreamWriter.getXmlElement("FOLDER", m_server.getInstallationFolder(), null, false));
      buffer.append(XmlStreamWriter.getXmlElement(IVP_CREATE_TIME, getDisplayIvpTime(), null, false));
      if (includeIvpResult)
      {
         String ivp = getIvpErrorsAsMessages().getText(m_data.getLanguage(), true);
         buffer.append(XmlStreamWriter.getXmlElement(IVP_ERRORS, ivp, null, true));
      }
      buffer.append(XmlStreamWriter.getXmlElement(ENVIRONMENT_NAME, getDisplayEnvironments(), null, false));

      // Subclass elements land inside the row and before the status, so the status elements always
      // close the row.
      buffer.append(listAgentAdditional(alwaysIncludeInstance));

      // Reads the cached status and never contacts the agent. STATUS_TIME gives that time
      // formatted in GMT, and STATUS_TIME_LONG gives the raw number.
      AgentResponseStatus statusResponse = getStatus();
      buffer.append(XmlStreamWriter.getXmlElement(STATUS, statusResponse.getStatus(), null, false));
      buffer.append(XmlStreamWriter.getXmlElement(STATUS_TIME, PsDateFormat.formatGMT(statusResponse.getStatusTime()), null, false));
      buffer.append(XmlStreamWriter.getXmlElement(STATUS_TIME_LONG, statusResponse.getStatusTime(), null));

      buffer.append(XmlStreamWriter.getXmlTagEnd("row"));

      output.println(buffer.toString());
   }

   /**
    * Never returns null: if no status is cached, a fresh AgentResponseStatus stands in.
    */
   public AgentResponseStatus getStatus() throws PssInternalException
   {
      AgentResponseStatus statusResponse = AgentResponseStatus.getCachedAgentStatus(this);
      if (statusResponse == null)
         statusResponse = new AgentResponseStatus();
      return statusResponse;
   }

   private String getDisplayTechnologyCode()
   {
      String technology = "";
      if (m_technologyCode != null)
         technology = m_technologyCode.getCode();
      return technology;
   }

   /**
    * Formats in GMT only when a time was loaded; the value 0 yields "".
    */
   private String getDisplayIvpTime()
   {
      String ivpTime = "";
      if (m_ivpTime != 0)
      {
         ivpTime = PsDateFormat.formatGMT(m_ivpTime);
      }
      return ivpTime;
   }

   /**
    * Null or empty input returns "" without building the message constants.
    */
   private String getTranslation(String constName) throws PssInternalException
   {
      if (constName == null || constName.equals(""))
      {
         return "";
      }
      UiMessageConstants messageConstants = new UiMessageConstants(m_data.getLanguage());
      return messageConstants.getConstant(constName);
   }

   public String getKey(boolean translateKey) throws PssInternalException
   {
      return getKey(translateKey, false);
   }

   /**
    * Starts from the installation id. With translateKey, it takes the stored translated id, or,
    * with reverseTranslate, the id that DbInstallation finds through the server's proxy. For
    * example, installation 42 with translateKey false gives "42".
    */
   public String getKey(boolean translateKey, boolean reverseTranslate) throws PssInternalException
   {
      int id = m_installation.getId();
      if (translateKey)
      {
         DbProxy dbProxy = m_server.getProxy();
         if (reverseTranslate)
            id = DbInstallation.loadProxyAndTranslatedId(dbProxy, m_installation.getId(), true).getId();
         else
            id = m_installation.getTranslatedId();
      }
      return Integer.toString(id);
   }

   /**
    * The request carries the agent's own row, untranslated and without IVP results, so the
    * receiving side sees the same fields as a listing.
    */
   public Element prepareAgentRequest(AgentOperation operation) throws PssInternalException
   {
      Element result = toXml(false, false);
      result.addContent(new Element(OPERATION).setText(operation.getRequestCode()));
      return result;
   }

   /**
    * The target path is "/server_id/" plus the given server id, or else this agent's server id;
    * serverId 7 gives "/server_id/7".
    */
   protected ClientRequestor getRequestor(String msgCode, Integer serverId) throws PssInternalException
   {
      if (serverId != null)
         return new ClientRequestor(msgCode, "/server_id/" + serverId);
      else
         return new ClientRequestor(msgCode, "/server_id/" + m_server.getId());
   }

   /**
    * A timeout of 0 is replaced by 60000. Any exception from building, sending or receiving is
    * rethrown as an InfraException: error 11504 when it is a connect error, 11506 otherwise.
    */
   private InputStream sendRequestToAgent(Element data, String msgCode, int serverId, int timeout) throws PssInternalException
   {
      int useTimeout = timeout;

      try
      {
         ClientRequestor requestor   = getRequestor(msgCode, serverId);
         if (timeout == 0)
            useTimeout = 60000;
         requestor.setTimeout(useTimeout);
         // The request element becomes the root of a new JDOM document for sending.
         ClientData result = requestor.sendAndReceive(new ClientData(new Document(data)));
         return result.getReturnedInputStream();
      }
      catch (Exception e)
      {
         if (CommunicationConnectException.isConnectError(e))
         {
            InfraException agentsException = new InfraException(e, "cannot connect to agent's server ");
            agentsException.setErrorNumber(11504);
            throw agentsException;
         }
         else
         {
            InfraException agentsException = new InfraException(e, "error sending request to agent");
            agentsException.setErrorNumber(11506);
            throw agentsException;
         }
      }
   }

   /**
    * For IVP, a status request is sent and analyzed first, so the status is refreshed before the
    * IVP runs. That status response is not returned.
    */
   public AgentResponse handleRequest(AgentOperation operation, Element originalRequest, String alternateAgentResponse) throws PssInternalException
   {
      if (operation instanceof AgentOperationIvp)
      {
         // IVP flow also gets and updates the agent's status
         AgentOperationStatus statusRequest = new AgentOperationStatus();
         AgentResponseStatus  statusResponse = new AgentResponseStatus();
         statusResponse.sendAndAnalyze(this, statusRequest, originalRequest,alternateAgentResponse);
      }

      // The operation supplies its own response handler, which sends the request and analyzes the
      // reply.
      AgentResponse response = operation.getRequestHandler();
      response.sendAndAnalyze(this, operation, originalRequest, alternateAgentResponse);

      return response;
   }

   /**
    * Returns true at once for anything but a start, or when the block-agent-startup setting is
    * false. Otherwise blocking items are checked first, and then the warning step runs whenever
    * any item not ignored for start remains, even if all those items are listed as ignored
    * blocking items. For example, one blocking item not on the ignored list returns false.
    */
   public boolean isAllowed(AgentOperation operation, GuiApi guiApi, boolean ignoreNonBlockingForBatch, LinkedList<Integer> ignoredBlockingActionItems)
         throws PssInternalException
   {
      if (!(operation instanceof AgentOperationStart))
         return true;        // Only start requests are checked

      if (ActionItemRegistry.getInstance().getSettingBoolean("block-agent-startup") == false)
         return true;

      ActionItems items = getActionItems();

      // Keep only items that are not ignored for agent start
      items = items.filterByIgnoreForAgentStart(false);
      if (items.getSize() == 0)
         return true;

      // If items still exist, alert the user not to start the agent
      ActionItems blocking = items.filterByBlocking(true);
      if (!provideItemsBlockingError(blocking, ignoredBlockingActionItems, guiApi))
         return false;

      return provideItemsWarning(guiApi, ignoreNonBlockingForBatch);
   }

   /**
    * Removes each item whose resource id is in the ignored list, then returns true if none remain.
    * Otherwise it returns false, and in GUI mode it also shows an OK-only notification.
    */
   private boolean provideItemsBlockingError(ActionItems items, LinkedList<Integer> ignoredBlockingActionItems, GuiApi guiApi) throws PssInternalException
   {
      if (ignoredBlockingActionItems != null)
      {
         for (Integer resource : ignoredBlockingActionItems)
         {
            ActionItems removed = items.filterByResourceId(resource);
            items.remove(removed);
         }
      }
      if (items.getSize() == 0)
         return true;

      UiMessage uiMessage = new UiMessage(ERROR_PENDING_ACTION_ITEMS_BLOCKING);
      uiMessage.setParameters(getResourceParameters());

      if (!GuiApi.isGuiMode(guiApi))
         return false;

      UiButtons buttons = new UiButtons();
      buttons.add(ButtonType.OK);
      NotifyRequest userRequest = new NotifyRequestMessageNotification(buttons, uiMessage);
      guiApi.signalUserAction(userRequest, null);
      return false;
   }

   /**
    * Without a GUI, the batch flag decides. With a GUI, the user picks IGNORE or SKIP, and only
    * IGNORE allows the start.
    */
   private boolean provideItemsWarning(GuiApi guiApi, boolean ignoreNonBlockingForBatch) throws PssInternalException
   {
      if (!GuiApi.isGuiMode(guiApi))
         return ignoreNonBlockingForBatch;

      UiButtons buttons = new UiButtons();
      buttons.add(ButtonType.IGNORE);
      buttons.add(ButtonType.SKIP);
      // Warning 11573 carries the same resource parameters as the blocking error.
      UiMessage uiMessage = new UiMessage(11573);
      uiMessage.setParameters(getResourceParameters());
      NotifyRequest userRequest = new NotifyRequestMessageNotification(buttons, uiMessage);
      ButtonType button = guiApi.signalUserAction(userRequest, null).getButton();
      if (button.equals(ButtonType.IGNORE))
         return true;
      else
         return false;
   }

   /**
    * Uses the "in-am-control" message code on the agent's own server with the operation's timeout.
    * On an InfraException the status is set to unknown before the descriptive exception is thrown,
    * so a failed contact never leaves an old status cached.
    */
   public InputStream prepareAndSendRequest(AgentOperation operation) throws PssInternalException
   {
      try
      {
         Element agentRequest = prepareAgentRequest(operation);
         InputStream result   = sendRequestToAgent(agentRequest, "in-am-control",
               m_server.getId(), operation.getRequestTimeout());
         return result;
      }
      catch (InfraException e)
      {
         updateStatusToUnknown();
         throw getUserFriendlyException(e, operation);
      }
   }

   /**
    * Feeds a made-up reply in the status reply format through the normal analysis, stamped with
    * the current time, without contacting the agent.
    */
   public void updateStatusToUnknown() throws PssInternalException
   {
      String response = "+SUCCESS\n+UNKNOWN\n";
      updateStatusWithoutSendingRequest(response, System.currentTimeMillis());
   }

   /**
    * Builds message 11514 from the product and installation description, the server name and the
    * proxy alias.
    */
   public String getAgentDescription(UiLanguage language) throws PssInternalException
   {
      String agent = ComponentInstallationType.getNiceTranslation(m_productCode, m_installationCode, language);
      UiMessage message = new UiMessage(11514, "agent on server");
      message.setParameter("agent", agent);
      message.setParameter("server", m_server.getName());
      message.setParameter("proxy", getProxyAlias());
      return message.getText(language, false);
   }

   /**
    * Keeps the original exception as the cause and adds the resource parameters and an "action"
    * parameter that describes the operation.
    */
   private InfraException getUserFriendlyException(InfraException e, AgentOperation operation) throws PssInternalException
   {
      String errorDescription = "error handling agent (" + getAgentDescription(UiLanguage.DEFAULT) + ")";
      InfraException descriptiveException = new InfraException(e, errorDescription);
      descriptiveException.setParameters(getResourceParameters());
      descriptiveException.setParameter("action", operation.getRequestDescription());
      return descriptiveException;
   }

   /**
    * IVP_CREATE_TIME is parsed as GMT into milliseconds; a parse failure is reported with the raw
    * text.
    */
   public void initializeIvpData(Parameters row) throws PssInternalException
   {
      m_ivpErrors = row.getParameterValue(IVP_ERRORS, false);

      String ivpTime = row.getParameterValue(IVP_CREATE_TIME, false);
      try
      {
         m_ivpTime = PsDateFormat.parseGMT(ivpTime).getTime();
      }
      catch (ParseException e)
      {
         throw new InfraException(e, "error parsing ivp time (" + ivpTime + ")");
      }
   }

   public String getIvpErrors()
   {
      return m_ivpErrors;
   }

   /**
    * Reverses the "&#146;" encoding that getIvpString applies, then parses the text as XML
    * messages. Empty or null text gives an empty message set.
    */
   public UiMessages getIvpErrorsAsMessages() throws PssInternalException
   {
      if (new EnhancedString(m_ivpErrors).isEmptyOrNull())
      {
         return new UiMessages();
      }
      String replaced = new EnhancedString(m_ivpErrors).replaceAll("&#146;", "\'");
      Element resources = XmlBuilder.loadString(replaced).getRoot();
      return new UiMessages(resources, false, null, null, true);
   }

   public static String getInstallationCode(Parameters row) throws PssInternalException
   {
      return row.getParameterValue(INSTALLATION_CODE, false);
   }

   public static String getProductCode(Parameters row) throws PssInternalException
   {
      return row.getParameterValue(PRODUCT_CODE, false);
   }

   /**
    * Raw INSTALLATION_ID from a row, in the same form as getKey(false) on the built agent.
    */
   public static String getKey(Parameters row) throws PssInternalException
   {
      return row.getParameterValue(INSTALLATION_ID, false);
   }

   /**
    * Same format as getKey(false): installation 42 gives "42".
    */
   public static String getKeyByInstallation(int installationId)
   {
      return Integer.toString(installationId);
   }

   /**
    * Returns "" for any name not handled here. IVP_CREATE_TIME and STATUS_TIME come back as raw
    * milliseconds, not as the GMT text that list writes.
    */
   public String getFieldValue(String fieldName, boolean specialHandleAlerts) throws PssInternalException
   {
      if (fieldName.equals(SERVER_NAME))
      {
         return m_server.getName();
      }
      else if (fieldName.equals(PROXY_ALIAS))
      {
         return m_proxyAlias;
      }
      else if (fieldName.equals(TECHNOLOGY_NAME))
      {
         return m_technologyName;
      }
      else if (fieldName.equals(INSTALLATION_NAME))
      {
         return getDisplayInstallation();
      }
      else if (fieldName.equals(PRODUCT_NAME))
      {
         return getDisplayProduct(specialHandleAlerts);
      }
      else if (fieldName.equals(IVP_CREATE_TIME))
      {
         return Long.toString(m_ivpTime);
      }
      else if (fieldName.equals(SERVER_PLATFORM_OS))
      {
         return m_server.getOsType().getResourceText(m_data.getLanguage());
      }
      else if (fieldName.equals(ENVIRONMENT_NAME))
      {
         return getDisplayEnvironments();
      }
      else if (fieldName.equals(STATUS))
      {
         return getStatus().getStatus();
      }
      else if (fieldName.equals(STATUS_TIME))
      {
         return Long.toString(getStatus().getStatusTime());
      }
      return "";
   }

   public ProductCode getProductCode()
   {
      return m_productCode;
   }

   public InstallationCode getInstallationCode()
   {
      return m_installationCode;
   }

   /**
    * Base query parameters hold only INSTALLATION_ID; insertIvp adds IVP_RESULT to them.
    */
   protected Parameters getAgentQueryParameters() throws PssInternalException
   {
      Parameters queryParameters = new Parameters();
      queryParameters.setParameter(INSTALLATION_ID, Integer.toString(m_installation.getId()));

      return queryParameters;
   }

   /**
    * Deletes this installation's stored IVP through the named query in in_agents.xml.
    */
   public void deleteIvp() throws PssInternalException
   {
      QuickBind bind = new QuickBind();
      bind.add(m_installation);
      I3DbQuery.runAndCheck("DeleteAgentPerServerIvp", "in_agents.xml", bind.getVariables());
   }

   /**
    * The stored text is trimmed by getIvpString to fewer than 4000 characters. A
    * RetrieverException is wrapped with context.
    */
   public void insertIvp(UiMessages messages) throws PssInternalException
   {
      Parameters queryParameters = getAgentQueryParameters();
      queryParameters.setParameter("IVP_RESULT", getIvpString(messages));
      try
      {
         I3DbQuery.runAndCheck("AddAgentIvp", "in_agents.xml",  queryParameters);
      }
      catch (RetrieverException e)
      {
         throw new InfraException(e, "error adding agent's IVP");
      }
   }

   /**
    * Works on a deep clone, so the caller's messages are never trimmed. The length is measured
    * after apostrophe encoding. If three messages encode to 4500 characters, the third is dropped
    * and the rest is measured again.
    */
   private String getIvpString(UiMessages originalMessages) throws PssInternalException
   {
      UiMessages messages = originalMessages.deepClone();
      while (true)
      {
         String ivpString = new XmlPrinter(messages.toXml(null, null, true)).toString();
         ivpString = new EnhancedString(ivpString).replaceAll("'", "&#146;");
         if (ivpString.length() < 4000)
            return ivpString;
         messages.removeLast();  // Drop the last message until the string fits
      }
   }

   /**
    * Parses list output back into an element, so every field list writes, subclass extras
    * included, is part of the result. The key is not translated.
    */
   public Element toXml(boolean includeIvpResult, boolean alwaysIncludeInstance) throws PssInternalException
   {
      DynamicBufferPrintStream print = new DynamicBufferPrintStream();
      list(print.getPrint(), includeIvpResult, false, alwaysIncludeInstance);
      return print.toXml(false);
   }

   /**
    * Asks for the last 5000 lines with the default 60000 timeout. A null serverId targets this
    * agent's server. Every failure, including an error reported in the stream, is wrapped with the
    * file name.
    */
   public InputStream getLogFile(String fileName, Integer serverId) throws PssInternalException
   {
      Element main = new Element("main");
      main.addContent(new Element("log-name").setText(fileName));
      main.addContent(new Element("lines").setText("5000"));

      try
      {
         InputStream result = sendRequestToAgent(main, "in-am-get-log", serverId, 0);
         checkFirstChar(result);
         return result;
      }
      catch (Exception e)
      {
         throw new InfraException(e, "error getting log file " + fileName);
      }
   }

   /**
    * The first byte is a status flag. On '1' the stream is returned positioned just past it; any
    * other byte means the rest of the stream is error text, and an immediate end of stream is an
    * error too.
    */
   private void checkFirstChar(InputStream in) throws PssInternalException
   {
      // Read first char. If '1', success; otherwise the rest of the stream holds an error.
      int onlyOne;
      try
      {
         onlyOne = in.read();
      }
      catch (IOException e)
      {
         throw new InfraException(e, "error reading agent returned stream. " + getAgentDescription(UiLanguage.DEFAULT));
      }
      if (onlyOne == -1)
         throw new InfraException(null, "error: unexpected EOF reading agent returned stream. " + getAgentDescription(UiLanguage.DEFAULT));

      if ((char)onlyOne == '1')
         return;

      getErrorFromStream(in);
   }

   /**
    * Reads the whole remaining stream into the message and always throws.
    */
   private void getErrorFromStream(InputStream in) throws PssInternalException
   {
      String error = new EnhancedInputStream(in).loadToString();
      throw new InfraException(null, "error returned in stream for agent " + getAgentDescription(UiLanguage.DEFAULT) + " : " + error);
   }

   public UiLanguage getLanguage()
   {
      return m_data.getLanguage();
   }

   public TechnologyCode getTechnologyCode()
   {
      return m_technologyCode;
   }

   /**
    * Order values lie between 10 and 60, so the subtraction cannot overflow. Infrastructure focal
    * (10) against Pw (30) gives -20.
    */
   public int compareTo(AgentWithStatus agent)
   {
      return getOrder() - agent.getOrder();
   }

   /**
    * Product checks come before installation checks. Infrastructure focal is 10, other
    * infrastructure 20, Pw 30, other focal 40, the alerts point installation 60, and anything else
    * 50.
    */
   private int getOrder()
   {
      if (RegisteredProductInfrastructure.PRODUCT_CODE.equals(getProductCode()))
      {
         if (InstallationCode.FOCAL.equals(getInstallationCode()))
            return 10;
         else
            return 20;
      }

      if (RegisteredProductPw.PRODUCT_CODE.equals(getProductCode()))
         return 30;

      if (InstallationCode.FOCAL.equals(getInstallationCode()))
         return 40;

      if (RegisteredProductAlertsPoint.INSTALLATION_POINT.equals(getInstallationCode()))
         return 60;

      return 50;
   }

   /**
    * Framework installations use the two-argument filter with null; all other agents filter by
    * installation alone.
    */
   public ActionItems getActionItems() throws PssInternalException
   {
      if (SetupProcessFramework.isFrameworkInstallation(m_productCode, m_installationCode))
         return m_data.getActionItems().filter(m_installation, null);
      else
         return m_data.getActionItems().filter(m_installation);
   }

   public DbInstallation getInstallation()
   {
      return m_installation;
   }

   /**
    * Falls back to the default Object text if the description cannot be built, for example before
    * initializeAgent has run.
    */
   public String toString()
   {
      try
      {
         return getAgentDescription(UiLanguage.DEFAULT);
      }
      catch (Exception e)
      {
         return super.toString();
      }
   }

   /**
    * View is granted by view permission for the technology on the server's proxy, or by view
    * permission on every related instance.
    */
   public boolean isViewAllowed(UserPermissionsManager user) throws PssInternalException
   {
      ResourceTechnology resource = (ResourceTechnology) ResourceTypeTechnology.getInstance().getResourceById(getTechnologyCode());
      if (user.hasPermissionOnTechnologySpecificProxy(resource, m_server.getProxy().getId(), UserPermissionsManager.ADMINISTRATE_VIEW))
      {
         return true;
      }

      if (isPermissionAllForPerServerAgentInstancesOk(user, UserPermissionsManager.ADMINISTRATE_VIEW))
      {
         return true;
      }
      return false;
   }

   /**
    * No related instances means false, so this route never grants access to an agent without
    * instances. All instances must pass, and the first failure ends the check.
    */
   private boolean isPermissionAllForPerServerAgentInstancesOk(UserPermissionsManager user, Permission permission) throws PssInternalException
   {
      if (getRelatedInstancesIds().size() == 0)
      {
         return false;
      }
      for (Integer instanceId : getRelatedInstancesIds())
      {
         if (!user.hasPermission(ResourceTypeInstance.getInstance(), instanceId.intValue(), new Permission[] { permission }))
         {
            return false;
         }
      }
      return true;
   }

   /**
    * Returns quietly when every related instance grants the permission; otherwise the proxy
    * technology check decides.
    */
   public void verifyPermission(UserPermissionsManager user, Permission permission) throws PssInternalException
   {
      if (isPermissionAllForPerServerAgentInstancesOk(user, permission))
      {
         return;
      }
      ResourceTechnology resource = (ResourceTechnology) ResourceTypeTechnology.getInstance().getResourceById(getTechnologyCode());
      user.verifyPermissionOnTechnologySpecificProxy(resource, m_server.getProxy().getId(), permission);
   }

   public long getIvpTime()
   {
      return m_ivpTime;
   }

   /**
    * With specialHandleAlerts, the alerts point product can be shown under the translated alerts
    * focal product name; otherwise the name from loadTranslations is used.
    */
   public String getDisplayProduct(boolean specialHandleAlerts) throws PssInternalException
   {
      if (specialHandleAlerts && m_productCode.equals(RegisteredProductAlertsPoint.PRODUCT_CODE.getCode()))
      {
         return getTranslation(RegisteredProductAlertsFocal.PRODUCT_CODE.getCode());
      }
      else
      {
         return m_productName;
      }
   }

   public String getDisplayInstallation()
   {
      return m_installationName;
   }

   /**
    * A BA installation relates only when its server is in dbServers. An agent with no technology
    * and no related instances relates to every environment. Otherwise a focal agent matches any
    * instance of its technology, and any agent matches an instance whose id is among its related
    * ids.
    */
   public boolean isEnvironmentRelated(DbInstances environmentInstances, DbServers dbServers) throws PssInternalException
   {
      if (m_installationCode.equals(RegisteredProductInfrastructure.INSTALLATION_BA))
      {
         for (DbServer dbServer : dbServers)
         {
            if (dbServer.equals(m_server))
            {
               return true;
            }
         }
         return false;
      }

      if (m_technologyCode == null && getRelatedInstancesIds().size() == 0)
      {
         return true;
      }

      for (DbInstance environmentInstance : environmentInstances)
      {
         if (m_installationCode.equals(InstallationCode.FOCAL) && environmentInstance.getTechnologyCode().equals(m_technologyCode))
         {
            return true;
         }
         if (getRelatedInstancesIds().contains(environmentInstance.getId()))
         {
            return true;
         }
      }

      return false;
   }

   protected AgentsLoadData getData()
   {
      return m_data;
   }

   /**
    * Analyzes the given reply text as a status reply with no original request, then sets the
    * status time to the given value. An analysis error is logged, not thrown.
    */
   public void updateStatusWithoutSendingRequest(String resultFromPsControl, long time) throws PssInternalException
   {
      AgentOperationStatus agentRequestStatus = new AgentOperationStatus();
      AgentResponseStatus agentResponseStatus = new AgentResponseStatus();
      agentResponseStatus.sendAndAnalyze(this, agentRequestStatus, null, resultFromPsControl);
      agentResponseStatus.setStatusTime(time);
      Throwable error = agentResponseStatus.getResultError();
      if (error != null)
         ExceptionHandler.logAndReturnXmlError(error, AgentsLogger.getLogger());
   }

   /**
    * A SAP collector is per instance according to the SAP product setting; every other type uses
    * its own per-instance flag.
    */
   public static boolean isPerInstance(DbInstallationType type) throws PssInternalException
   {
      if (type.getInstallationCode().equals(RegisteredProductSap.INSTALLATION_COLLECTOR))
      {
         return RegisteredProductSap.isAgentPerInstance();
      }
      else
      {
         return type.getPerInstance();
      }
   }
}
