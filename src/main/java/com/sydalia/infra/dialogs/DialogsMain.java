/*
 * Base class for server-side dialog handlers that take an XML request, call the public method it
 * names by reflection and return an XML response. Control runs from serverClassFunction through
 * initial, which creates the query builder, the response root and the logger, into
 * parseExecDialogsRequest, which invokes a method such as getDefinitionsList, deleteDefinition or
 * setDefinition with the request's queries element. Those methods queue predefined queries on
 * queriesBuilder, send them in one round trip and append either an error element or a no-error
 * element plus results to the shared responseElm. Subclasses set the query names, the predefined
 * file name, the logger name and the pool name, and they implement the abstract hooks for
 * validation, translations and the informer mode. The parsed-parameter caches, params,
 * m_queryRequired and m_defId are instance state that the methods of one request read and
 * overwrite in turn.
 */
package com.sydalia.infra.dialogs;

import com.sydalia.infra.db.DbDefinition;
import com.sydalia.infra.db.DbInstanceSlaAvailability;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.InfraQueriesBuilder;
import com.sydalia.infra.dialogs.sla.AvailabilitySlaDialog;
import com.sydalia.infra.dialogs.utils.DialogTrackChange;
import com.sydalia.infra.dialogs.utils.DialogsErr;
import com.sydalia.infra.dialogs.utils.DialogsUtils;
import com.sydalia.infra.dialogs.utils.TrackChange;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.HsqldbSequence;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.permissions.PermissionsFactory;
import com.sydalia.shared.util.roles.core.permissions.operations.PermissionOperations;
import com.sydalia.shared.util.roles.core.permissions.types.PermissionTypes;
import com.sydalia.shared.util.roles.core.resources.ResourcesFactory;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlFlat;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Subclasses must fill the query-name fields and the predefinedFileName and loggerName fields
 * before serverClassFunction runs, because initial and every query method read them.
 */
public abstract class DialogsMain
// ----------------------------
{
	/**
	 * Name of the predefined query most recently queued; each method overwrites it just before
	 * calling addPredefinedInfra.
	 */
	private String	predefQueryName;
	/**
	 * Name-to-value table of the parameters for the query being queued; each
	 * DialogsUtils.initPropery call replaces it wholesale.
	 */
	private Hashtable<String, String>	params	= new Hashtable<String, String>();
	/**
	 * Set only by handleException, so serverClassFunction's catch block can return the error
	 * document it built.
	 */
	private Document					responseDoc	= null;
	/**
	 * Collects predefined queries until sendRequestToFocal sends them together; initial replaces
	 * it on every request.
	 */
	protected InfraQueriesBuilder					queriesBuilder;
	/**
	 * Set to true whenever a query is queued; runQueries sends nothing when it is still false, for
	 * example when a definition and its rules are all unchanged.
	 */
	private boolean						m_queryRequired	= false;
	/**
	 * Root of the response being built; methods append an error or no-error element and their
	 * results to it, and the same element is what gets returned.
	 */
	protected Element					responseElm;
	/**
	 * Static, so every instance shares one logger, and each call to initial reloads it with the
	 * current instance's loggerName.
	 */
	private static Logger				logger;

	protected String					predefinedFileName;
	protected String					loggerName;
	/**
	 * Connection pool handed to InfraQueriesBuilder; "main" unless a subclass changes it.
	 */
	protected String					connPool	= "main";

	/**
	 * Array-valued names hold several queries that setDefinitionWrapped or deleteDefinition queue
	 * in array order with the same parameters.
	 */
	protected String[]	insertDefPDQ;
	protected String 	insertRulePDQ;
	protected String[]	deleteDefPDQ;
	protected String 	deleteRuleByDefIdPDQ;
	protected String   	deleteRuleByRuleIdPDQ;
	protected String	getDefListPDQ;
	protected String	getRulesListPDQ;
	protected String 	updateRulePDQ;
	protected String[]	updateDefPDQ;
	/**
	 * Id of the definition being saved, set by setDefinitionWrapped and then used as def_id for
	 * the rule queries and for updateTranslations.
	 */
	protected int		m_defId = 0;

	//Cached parsed parameters of the definition and its rules
	private Parameters m_definitionNewParameters = null;
	/**
	 * Each getter parses its section on first use and reuses the result afterwards; null, or an
	 * empty list, means "not parsed yet", so a section with no parameters is looked up again on
	 * every call.
	 */
	private Parameters m_definitionUpdateParameters = null;
	private Parameters m_definitionUnchangedParameters = null;
	private List<Parameters> m_definitionRulesNewParameters = new LinkedList<>();
	private List<Parameters> m_definitionRulesUpdateParameters = new LinkedList<>();
	private List<Parameters> m_definitionRulesUnchangedParameters = new LinkedList<>();
	
	
	/**
	 * Does no setup: the working state is created in initial at the start of each request.
	 */
	public DialogsMain()
	{}
	
	public String[] getInsertDefPDQ(){
		return insertDefPDQ;
	}

	public String getInsertRulePDQ()
	{
		return insertRulePDQ;
	}

	public String[] getDeleteDefPDQ()
	{
		return deleteDefPDQ;
	}

	public String getdeleteRuleByRuleIdPDQ()
	{
		return deleteRuleByRuleIdPDQ;
	}

	public String getdeleteRuleByDefIdPDQ()
	{
		return deleteRuleByDefIdPDQ;
	}

	public String getGetDefListPDQ()
	{
		return getDefListPDQ;
	}

	public String getGetRulesListPDQ()
	{
		return getRulesListPDQ;
	}

	public String[] getUpdateDefPDQ()
	{
		return updateDefPDQ;
	}

	public String getUpdateRulePDQ()
	{
		return updateRulePDQ;
	}

	/*
	 * ---------------------------------------------------------------------------------------------------------
	 * Method Name:
	 * initial
	 * Description:
	 * initiate variables
	 * Return type:
	 * void
	 * ---------------------------------------------------------------------------------------------------------
	 */
	private void initial()
	// -------------------
	{
		// A fresh builder per request, so queries queued by an earlier request on the same
		// instance are not part of this batch.
		queriesBuilder = new InfraQueriesBuilder(connPool, true);
		responseElm = new Element("dialogs-response");
		// Must run before any logging in this class, which is why serverClassFunction calls
		// initial before parsing the request.
		logger = LogService.loadLogger(loggerName, null, "IN", "FP", null, null, false, null);
	}

	/*
	 * ---------------------------------------------------------------------------------------------------------
	 * Method Name:
	 * serverClassFunction
	 * Description:
	 * Entry point for the server
	 * Input Parameters:
	 * ServerClassDataInterface - holds the request and receives the response
	 * Return type:
	 * void
	 * ---------------------------------------------------------------------------------------------------------
	 */
	public void serverClassFunction(ServerClassDataInterface data) throws Exception
	// ---------------------------
	{
		// Only InfraException is caught here; any other exception, and any exception thrown by
		// handleException, reaches the caller without a response being written.
		try
		{
			Document requestDoc = data.getXml();

			// initial runs after the request is read but before parsing, because
			// parseExecDialogsRequest logs and the dialog methods append to responseElm.
			initial();

			Document responseDoc1 = parseExecDialogsRequest(requestDoc);
			data.putXml(responseDoc1);
		}
		
		catch (InfraException e)
		{
			handleException(e);
			// responseDoc was built by handleException from responseElm with the error element
			// appended.
			data.putXml(responseDoc);
		}
	}

	private void handleException(InfraException e) throws PssInternalException
	{
		// Logs the exception at WARNING, then turns it into a DialogsErr whose element is appended
		// to the response.
		logger.log(Level.WARNING, "1000190", null, null, e);
		DialogsErr dialogsError = getDialogsError(e);

		// responseElm may already hold content that was appended before the failure; the error
		// element is added after that content.
		responseElm.addContent(dialogsError.getErrorElement());
		responseDoc = new Document(responseElm);

		// Logs the error response document at CONFIG level.
		logger.log(Level.CONFIG, "1000191", null, new Object[] { "The consumer request is:\n" + DialogsUtils.printXmlDoc(responseDoc, true) });
	}

	/*
	 * ---------------------------------------------------------------------------------------------------------
	 * Method Name: getDialogsError
	 * Description:
	 * creates DialogsErr object
	 * Return value:
	 * DialogsErr the user error object
	 * 
	 * Input Parameters:
	 * InfraException - the error to report
	 * ---------------------------------------------------------------------------------------------------------
	 */
	private DialogsErr getDialogsError(InfraException e) throws PssInternalException
	{
		DialogsErr dialogsError;
		// When the exception carries a cause, the user message is built from the exception through
		// UiMessage; otherwise the client gets fixed code 11090 with a generic server-error text.
		Throwable cause = e.getCause();
		if (cause != null)
		{
			UiMessage uiMessage = new UiMessage(e);
			dialogsError = new DialogsErr(uiMessage, "Error");
		} else
			dialogsError = new DialogsErr(11090, "An error occurred in the server. Look at the exceptions below.", "Error", null);

		return dialogsError;
	}

	/*
	 * ---------------------------------------------------------------------------------------------------------
	 * Method Name: parseExecDialogsRequest
	 * Description:
	 * the entry point to the module; invokes the requested dialog method by name
	 * Return value:
	 * Document - the response
	 * 
	 * Input Parameters:
	 * Document the request from the client
	 * ---------------------------------------------------------------------------------------------------------
	 */
	private Document parseExecDialogsRequest(Document requestDoc) throws PssInternalException
	{
		Element method = null, paramsElm, rootElm;
		Object[] paramVal;
		String methodName = null;
		Class<?> myClass = null;

		int userId = 0;

		rootElm = requestDoc.getRootElement();
		// Read outside the try block, so a missing or non-numeric login-user-id is not rewrapped
		// by the catch blocks below.
		userId = XmlUtility.getChildTextMandatoryAsInt(rootElm, "login-user-id");

		Document dialogsResponse = null;

		try {
            Class<?>[] paramTypes = new Class<?>[1];
			Method methodInvoker;

			// Dispatch finds only public methods (own or inherited) that take exactly one
			// org.jdom.Element; the invoked method must also return a Document, because its result
			// is cast.
			paramTypes[0] = Class.forName("org.jdom.Element");

			logger.log(Level.FINE, "The consumer request is:\n" + DialogsUtils.printXmlDoc(requestDoc, false));

			// The root element must be named dialogs-request; any other name is rejected with an
			// InfraException.
			if (rootElm.getName().compareTo("dialogs-request") == 0)
			{
				Element initElm = rootElm.getChild("init");

				// An init child takes priority over queries; the default getGuiConstants throws,
				// so only subclasses that override it can answer init requests.
				if (initElm != null)
					dialogsResponse = getGuiConstants(userId);
				else
				{
					// A missing queries, meta-data or method element leads to a
					// NullPointerException below, which the catch block turns into an XML-reading
					// error.
					Element queries = rootElm.getChild("queries");
					// The user id and language are copied into queries so that the dispatched
					// method and helpers such as verifyPermissions and UiLanguage can read them
					// from that single element.
					queries.addContent(new Element("login-user-id").setText(Integer.toString(userId)));
					String language = rootElm.getChildText("language-code");
					if (language != null && !language.equals(""))
						queries.addContent(new Element("language-code").setText(language));

					// The target name comes from queries/meta-data/method; for example,
					// <method>setDefinition</method> leads to setDefinition(queries).
					method = queries.getChild("meta-data").getChild("method");

					// retrieve the target method name
					methodName = method.getText();

					// Prepare for method invocation.
					paramsElm = queries;
					// The whole queries element is the single argument, so every dialog method
					// parses its own sub-elements.
					paramVal = new Object[] { paramsElm };

					// Get class descriptor.
					myClass = getClass();
					// Get method.
					methodInvoker = myClass.getMethod(methodName, paramTypes);
					// Invoke method.
					dialogsResponse = (Document) methodInvoker.invoke(this, paramVal);

					logger.log(Level.FINE, "The final response document is:\n" + DialogsUtils.printXmlDoc(dialogsResponse, true));
				}
			} else
				throw new InfraException(null, "Invalid root element: " + rootElm.getName());

			return dialogsResponse;
		}

		catch (NullPointerException e)
		{
			throw new InfraException(e, "An error occurred while reading the XML request. Check the XML validation.");
		}
		catch (NoSuchMethodException e)
		{
			// Raised when the requested name matches no public method with a single Element
			// parameter.
			throw new InfraException(e, "Invalid dialog method: " + methodName);
		}
		catch (InvocationTargetException e)
		{
			// The exception thrown by the dialog method is unwrapped and attached as the cause
			// with no message of its own.
			Throwable targetException = e.getTargetException();
			throw new InfraException(targetException, null);
		}
		catch (Exception e)
		{
			throw new InfraException(e, "An error occurred in the server. Look at the exceptions below.");
		}

	}

	/**
	 * Answers dialogs-request/init; this default always fails, so subclasses that support
	 * initialization override it.
	 */
	protected Document getGuiConstants(int userId) throws PssInternalException  
	{
		throw new InfraException(null, "An error occurred on dialog initialization.");
	}

	/**
	 * Sends whatever is queued on queriesBuilder and returns the raw response, without the error
	 * checks that runQueries applies.
	 */
	protected Document sendRequest() throws Exception  
	{
		return queriesBuilder.sendRequestToFocal();			
	}

	/**
	 * When a subclass returns false, getDefinitionsList, setDefinitionWrapped and
	 * prepareSetResponse skip every rule query and rule element, and the request then needs no
	 * rules element.
	 */
	protected boolean hasRules()
	{
		return true;
	}

	/*
	 * ---------------------------------------------------------------------------------------------------------
	 * Method Name:
	 * getDefinitionsList
	 * Description:
	 * function getDefinitionsList retrieve from DB the saved definitions
	 * Return value:
	 * Document - the retrieved definitions
	 * 
	 * Input Parameters:
	 * queries the request queries element
	 * Return type:
	 * Document
	 * ---------------------------------------------------------------------------------------------------------
	 */
	@SuppressWarnings("unchecked")
	public Document getDefinitionsList(Element queries) throws PssInternalException
	// --------------------------------------------------------------------
	{
		List<?> paramList = new ArrayList<Object>();
		Document hierarchyDoc = null;
		Document pwResponse = null;

		try
		{
			// Expects queries/predefined-request/parameters/parameter; one parameter table from
			// there serves both the definition-list query and the rule-list query.
			Element predefQuery = queries.getChild("predefined-request");

			// Retrieve query parameters.
			paramList = predefQuery.getChild("parameters").getChildren("parameter");

			// Builds the name-to-value table that addPredefinedInfra receives.
			params = DialogsUtils.initPropery(paramList);

			predefQueryName = getGetDefListPDQ();

			m_queryRequired = true;
			// Definitions are queued first, then rules if any; both go out in the single
			// sendRequestToFocal call below.
			queriesBuilder.addPredefinedInfra(predefQueryName, predefQueryName, null, null, predefinedFileName, null, params, null);

			if (hasRules())
			{
				predefQueryName = getGetRulesListPDQ();
				queriesBuilder.addPredefinedInfra(predefQueryName, predefQueryName, null, null, predefinedFileName, null, params, null);
			}

			logger.log(Level.FINE, "The QueryBuilder content before sending to the database:\n" + DialogsUtils.printXmlDoc(queriesBuilder.toDocument(), true));

			pwResponse = queriesBuilder.sendRequestToFocal();

			logger.log(Level.FINE, "The response from Performance Warehouse is:\n" + DialogsUtils.printXmlDoc(pwResponse, true));

			// A database error is reported inside the response with code 11051 rather than thrown,
			// and no hierarchy is built.
			if (DialogsUtils.checkErrorCodesExistence(pwResponse))
			{
				logger.warning("-1", "Failed to retrieve definitions list. Error details: " + DialogsUtils.printXmlDoc(pwResponse, true), null);
				responseElm.addContent(new DialogsErr(11051, "could not get definitions list", "Error", null).getErrorElement());
				return new Document(responseElm);
			}

			DialogsHierarchy hierarchy = new DialogsHierarchy();
			// Relies on the login-user-id that parseExecDialogsRequest added; if it is absent,
			// parseInt(null) throws NumberFormatException, which the last catch reports as a
			// generic server error.
			int userId = Integer.parseInt(queries.getChildText("login-user-id"));
			// May be null when the request has no technology parameter.
			String technology = getTechnology(queries);
			hierarchyDoc = hierarchy.getHirarchyDoc(pwResponse, this, hasRules(), userId, new UiLanguage(queries), technology);

			responseElm.addContent(new DialogsErr().getNoError());
			// The no-error element comes first; the hierarchy root is detached because a JDOM
			// element can have only one parent.
			return new Document(responseElm.addContent(hierarchyDoc.getRootElement().detach()));
		}
		catch (NullPointerException e)
		{
			throw new InfraException(e, "An error occurred while reading the XML request. Check the XML validation.");
		}
		catch (RetrieverException e)
		{
			throw new InfraException(e, "An error occurred on the Performance Warehouse retrieval module:\n");
		}
		catch (Exception e)
		{
			throw new InfraException(e, "An error occurred in the server. Look at the exceptions below.");
		}
	}

	private String getTechnology(Element queries)
	{
		XmlFlat queriesFlat = new XmlFlat(queries);
		Element parameters = queriesFlat.getElement("predefined-request/parameters");
		if(parameters == null)
			return null;
		
		List<Element> parameterList = XmlUtility.getChildren(parameters, "parameter");
		
		for(Element parameter : parameterList)
		{
			String name = parameter.getAttributeValue("name");
			if(name == null || !name.equals("technology"))
				continue;
			
			return parameter.getAttributeValue("value");
			
		}
		return null;
	}

	/*
	 * ---------------------------------------------------------------------------------------------------------
	 * Method Name:
	 * deleteDefinition
	 * Description:
	 * function deleteDefinition delete from DB a saved definition and its rules
	 * Return value:
	 * Document - the response with the result of the delete
	 * 
	 * Input Parameters:
	 * queries the request queries element
	 * Return type:
	 * Document
	 * ---------------------------------------------------------------------------------------------------------
	 */
	@SuppressWarnings("unchecked")
	public Document deleteDefinition(Element queries) throws PssInternalException
	// --------------------------------------------------------------------
	{
		Document pwResponse = null;

		try
		{
			Element predefQuery = queries.getChild("predefined-request");

			// Retrieve parameters.
			List<?> paramList = predefQuery.getChild("parameters").getChildren("parameter");

			params = DialogsUtils.initPropery(paramList);
			// A missing id makes parseInt(null) throw NumberFormatException, which surfaces as a
			// generic server error before anything is deleted.
			int deletedDefId = Integer.parseInt(params.get("id"));
			// Permissions are checked before any change, so an unauthorized request leaves
			// translations and data untouched.
			verifyDeletePermissions(queries, deletedDefId);
			// Translations are removed before the queued deletes are sent, and nothing here
			// restores them if those queries later fail.
			deleteTranslations(deletedDefId);
			
			// Each definition-delete query is queued in array order with the same parameters, then
			// the rules are deleted by definition id; all of them go out in one request.
			for (int i = 0; i < getDeleteDefPDQ().length; i++)
			{
				predefQueryName = getDeleteDefPDQ()[i];
				queriesBuilder.addPredefinedInfra(predefQueryName, predefQueryName, null, null, predefinedFileName, null, params, null);
			}
			m_queryRequired = true;

			predefQueryName = getdeleteRuleByDefIdPDQ();
			queriesBuilder.addPredefinedInfra(predefQueryName, predefQueryName, null, null, predefinedFileName, null, params, null);
			
			logger.log(Level.FINE, "The QueryBuilder content before sending to the database:\n" + DialogsUtils.printXmlDoc(queriesBuilder.toDocument(), true));

			pwResponse = queriesBuilder.sendRequestToFocal();

			logger.log(Level.FINE, "The response from Performance Warehouse is:\n" + DialogsUtils.printXmlDoc(pwResponse, true));

			// Failures are reported as code 11053 in the response, both for database error codes
			// and for an action that checkIfActionDone says was not done; neither case throws.
			if (DialogsUtils.checkErrorCodesExistence(pwResponse))
			{
				logger.warning("-1", "Failed to delete definition. Error details: " + DialogsUtils.printXmlDoc(pwResponse, true), null);
				responseElm.addContent(new DialogsErr(11053, "could not delete definition", "Error", null).getErrorElement());
			} else
			{
				if (!DialogsUtils.checkIfActionDone(pwResponse))
					responseElm.addContent(new DialogsErr(11053, "could not delete definition", "Error", null).getErrorElement());
				else
					responseElm.addContent(new DialogsErr().getNoError());
			}

			//if the delete happened without exception then we should sync all proxies
			SyncProxy.syncToAllProxies(false, true, true);

			//inform proxies of change
			for(DbProxy dbProxy : DbProxies.loadAll(true))
			{
				// Reached even when 11053 was reported above, since only an exception skips the
				// proxy sync and notification; each proxy gets its own informer request.
				informProxy(dbProxy.getId());
			}
		} catch (NullPointerException e)
		{
			throw new InfraException(e, "An error occurred while reading the XML request. Check the XML validation.");
		} catch (RetrieverException e)
		{
			throw new InfraException(e, "An error occurred on the Performance Warehouse retrieval module:\n");
		} catch (Exception e)
		{
			throw new InfraException(e, "An error occurred in the server. Look at the exceptions below.");
		}

		return new Document(responseElm);
	}
	
	/**
	 * Verify the permissions of the requesting user to delete the given definition.
	 * @param queries
	 * @param defId
	 * @throws PssInternalException
	 */
	protected void verifyDeletePermissions(Element queries, int defId) throws PssInternalException
	{
		// The user needs ADMINISTRATE/EXECUTE on the SLA availability instance when the definition
		// id matches one, and otherwise on the technology from the request parameters, which may
		// be null; failure throws code 17859.
		User user = User.loadById(XmlUtility.getChildTextMandatoryAsInt(queries, "login-user-id"));
		Permission permission = PermissionsFactory.produce(PermissionTypes.ADMINISTRATE.toString(), PermissionOperations.EXECUTE.toString());
		DbInstanceSlaAvailability dbInstanceSlaAvailability = DbInstanceSlaAvailability.loadById(defId, false);
		if(dbInstanceSlaAvailability != null)
		{
			String instanceId = String.valueOf(dbInstanceSlaAvailability.getInstance().getId());
			if(!user.checkPermission(ResourcesFactory.produce("INSTANCE", instanceId), true, permission))
				throw new InfraException(17859, "No permissions");
			return;
		}
		if(!user.checkPermission(ResourcesFactory.produce("TECHNOLOGY", getTechnology(queries)), true, permission))
			throw new InfraException(17859, "No permissions");
	}

	/**
	 * Verify the permissions of the requesting user.
	 * If the new definition carries the id of an existing SLA availability instance, the user needs permission on that instance.
	 * Otherwise the user needs permission on the technology (or source) given in the request parameters.
	 * @param xml
	 * @throws PssInternalException
	 */
	protected void verifyPermissions(Element xml) throws PssInternalException
	{	
		// The SLA instance path is tried first; if the id does not match a stored instance, the
		// check falls through to the technology path. A non-numeric id makes parseInt throw.
		int userId = XmlUtility.getChildTextMandatoryAsInt(xml, "login-user-id");
		User user = User.loadById(userId);
		// Reads queries/definition/new/parameters; a missing element raises NullPointerException,
		// which setDefinition reports as an XML-reading error.
		Element parameters = xml.getChild("definition").getChild("new").getChild("parameters");
		Permission permission = PermissionsFactory.produce(PermissionTypes.ADMINISTRATE.toString(), PermissionOperations.EXECUTE.toString());
		String slaInstance;
		if((slaInstance = parameters.getAttributeValue("id")) != null)
		{
			DbInstanceSlaAvailability dbInstanceSlaAvailability = DbInstanceSlaAvailability.loadById(Integer.parseInt(slaInstance), false);
			if(dbInstanceSlaAvailability != null)
			{
				String instanceId = String.valueOf(dbInstanceSlaAvailability.getInstance().getId());
				if(!user.checkPermission(ResourcesFactory.produce("INSTANCE", instanceId), true, permission))
					throw new InfraException(17859, "No permissions");
				return;
			}
		}
		String technology = null;
		// Scans all children and keeps the first one named technology or source; a child with no
		// name attribute makes name.equals throw NullPointerException, and when no child matches,
		// technology stays null for the check below.
		for(Object parameter : parameters.getChildren())
		{
			Element parameterXml = (Element)parameter;
			String name = parameterXml.getAttributeValue("name");
			if(name.equals("technology") || name.equals("source"))
			{
				technology = parameterXml.getAttributeValue("value");
				break;
			}
		}

		if(!user.checkPermission(ResourcesFactory.produce("TECHNOLOGY", technology), true, permission))
			throw new InfraException(17859, "No permissions");
	}

	/**
	 * Parse the rules parameters from a definition
	 * @param definition
	 * @return the parsed parameters
	 * @throws PssInternalException
	 */
	@SuppressWarnings("unchecked")
	private List<Parameters> getDefinitionRulesNewParameters(Element definition) throws PssInternalException
	{
		// Reads parameters elements under the given element's new child and gives each parsed set
		// an id parameter from the element's id attribute; the cached list itself is returned, not
		// a copy.
		if(m_definitionRulesNewParameters.size() == 0)
		{
			List<?> newRulesParameters = definition.getChild("new").getChildren("parameters");
			if(newRulesParameters.size() > 0)
			{
				for(Object ruleParameters : newRulesParameters)
				{
					Parameters parameters = ParametersXml.produce((Element)ruleParameters);
					m_definitionRulesNewParameters.add(parameters);
					parameters.setParameter("id", ((Element)ruleParameters).getAttributeValue("id"));
				}
			}
		}
		
		return m_definitionRulesNewParameters;
	}
	
	/**
	 * Parse the rules parameters from a definition
	 * @param definition
	 * @return the parsed parameters
	 * @throws PssInternalException
	 */
	@SuppressWarnings("unchecked")
	private List<Parameters> getDefinitionRulesUpdateParameters(Element definition) throws PssInternalException
	{
		// Same as the new-rules cache, but for the update child.
		if(m_definitionRulesUpdateParameters.size() == 0)
		{
			List<?> updateRulesParameters = definition.getChild("update").getChildren("parameters");
			if(updateRulesParameters.size() > 0)
			{
				for(Object ruleParameters : updateRulesParameters)
				{
					Parameters parameters = ParametersXml.produce((Element)ruleParameters);
					m_definitionRulesUpdateParameters.add(parameters);
					parameters.setParameter("id", ((Element)ruleParameters).getAttributeValue("id"));
				}
			}
		}
		
		return m_definitionRulesUpdateParameters;
	}
	
	/**
	 * Parse the rules parameters from a definition
	 * @param definition
	 * @return the parsed parameters
	 * @throws PssInternalException
	 */
	@SuppressWarnings("unchecked")
	private List<Parameters> getDefinitionRulesUnchangedParameters(Element definition) throws PssInternalException
	{
		// Same as the new-rules cache, but for the unchanged child.
		if(m_definitionRulesUnchangedParameters.size() == 0)
		{
			List<?> updateRulesParameters = definition.getChild("unchanged").getChildren("parameters");
			if(updateRulesParameters.size() > 0)
			{
				for(Object ruleParameters : updateRulesParameters)
				{
					Parameters parameters = ParametersXml.produce((Element)ruleParameters);
					m_definitionRulesUnchangedParameters.add(parameters);
					parameters.setParameter("id", ((Element)ruleParameters).getAttributeValue("id"));
				}
			}
		}
		
		return m_definitionRulesUnchangedParameters;
	}

	/**
	 * 
	 * @param definition
	 * @return all the rules parameters in the following order : new, update, unchanged
	 * @throws PssInternalException
	 */
	protected List<Parameters> getDefinitionRulesParameters(Element definition) throws PssInternalException
	{
		// Builds a new list each call; rules in the delete section are never included.
		List<Parameters> definitionRulesParameters = new LinkedList<Parameters>();
		definitionRulesParameters.addAll(getDefinitionRulesNewParameters(definition));		
		definitionRulesParameters.addAll(getDefinitionRulesUpdateParameters(definition));		
		definitionRulesParameters.addAll(getDefinitionRulesUnchangedParameters(definition));
		return definitionRulesParameters;
	}
	
	/**
	 * Parse the new parameters of the definition
	 * @param definition
	 * @return the parsed parameters, or null if there are none
	 * @throws PssInternalException 
	 */
	@SuppressWarnings("unchecked")
	private Parameters getDefinitionNewParameters(Element definition) throws PssInternalException
	{
		// Only the first parameters element under new is parsed, and a missing new child raises
		// NullPointerException.
		if(m_definitionNewParameters == null)
		{
			Element newParameters = definition.getChild("new").getChild("parameters");
			if(newParameters != null)
			{
				m_definitionNewParameters = ParametersXml.produce(newParameters);
			}
		}
		
		return m_definitionNewParameters;
	}
	
	/**
	 * Parse the updated parameters of the definition
	 * @param definition
	 * @return the parsed parameters, or null if there are none
	 * @throws PssInternalException 
	 */
	@SuppressWarnings("unchecked")
	private Parameters getDefinitionUpdateParameters(Element definition) throws PssInternalException
	{
		if(m_definitionUpdateParameters == null)
		{
			Element updateParameters = definition.getChild("update").getChild("parameters");
			if(updateParameters != null)
			{
				m_definitionUpdateParameters = ParametersXml.produce(updateParameters);
			}
		}
		
		return m_definitionUpdateParameters;
	}
	
	/**
	 * Parse the unchanged parameters of the definition
	 * @param definition
	 * @return the parsed parameters, or null if there are none
	 * @throws PssInternalException 
	 */
	@SuppressWarnings("unchecked")
	private Parameters getDefinitionUnchangedParameters(Element definition) throws PssInternalException
	{
		if(m_definitionUnchangedParameters == null)
		{
			Element unchangedParameters = definition.getChild("unchanged").getChild("parameters");
			if(unchangedParameters != null)
			{
				m_definitionUnchangedParameters = ParametersXml.produce(unchangedParameters);
			}
		}
		
		return m_definitionUnchangedParameters;
	}
	
	/**
	 * get the Id of the given definition
	 * @param definition
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected String getDefinitionId(Element definition)
	{
		// Takes the id attribute from update, falling back to unchanged; new is not consulted, so
		// a definition that exists only in new yields "-1", and a parameters element with no id
		// attribute yields null.
		String definitionId = "-1";
		Element parameters = definition.getChild("update").getChild("parameters");
		
		if(parameters == null)
			parameters = definition.getChild("unchanged").getChild("parameters");
		
		if(parameters != null)
			definitionId = parameters.getAttributeValue("id");

		return definitionId;
	}

	/**
	 * get the value of a parameter from the definition
	 * @param definition
	 * @param parameterName
	 * @return
	 * @throws PssInternalException 
	 */
	protected String getDefinitionParameter(Element definition, String parameterName) throws PssInternalException
	{
		// Uses the first section that has parameters, in the order new, update, unchanged; because
		// of caching, the first definition element passed on this instance decides the result of
		// later calls.
		String definitionName = null;

		Parameters parameters = getDefinitionNewParameters(definition);
		if(parameters == null)
			parameters = getDefinitionUpdateParameters(definition);

		if(parameters == null)
			parameters = getDefinitionUnchangedParameters(definition);

		if(parameters != null)
			definitionName = parameters.getParameter(parameterName, true).getValue();

		return definitionName;
	}
	
	/**
	 * get the Name of the given definition
	 * @param definition
	 * @return
	 * @throws PssInternalException 
	 */
	protected String getDefinitionName(Element definition) throws PssInternalException 
	{
		return getDefinitionParameter(definition, "name");
	}

	
	/**
	 * get the Proxy name of the given definition
	 * @param definition
	 * @return
	 * @throws PssInternalException 
	 */
	protected String getDefinitionProxyAlias(Element definition) throws PssInternalException 
	{
		return getDefinitionParameter(definition, "proxy_alias");
	}

	/**
	 * Called by setDefinitionWrapped with the definition diff root after the definition queries
	 * are queued but before anything is sent, so an exception here stops the save with nothing
	 * written.
	 */
	protected abstract void validateDefinition(Element definition) throws PssInternalException; 
	
	/**
	 * Receives the definition diff root and the rule diff root, after the rule queries are queued
	 * and before runQueries sends them.
	 */
	protected abstract void validateDefinitionRule(Element definition, Element rule) throws PssInternalException; 

	/**
	 * Supplies the mode that informProxy puts into every informer request.
	 */
	protected abstract String getInformerMode() throws PssInternalException;

	/**
	 * Called by deleteDefinition after the permission check and before its delete queries are
	 * sent.
	 */
	protected abstract void deleteTranslations(int defId) throws PssInternalException; 

	/*
	 * ---------------------------------------------------------------------------------------------------------
	 * Method Name:
	 * setDefinition
	 * Description:
	 * setDefinition method set to DB a definition
	 * Return value:
	 * Document - the updated definitions
	 * Return type:
	 * Document
	 * ---------------------------------------------------------------------------------------------------------
	 */
	@SuppressWarnings("unchecked")
	public Document setDefinition(Element queries) throws PssInternalException
	// ------------------------------------------
	{
		// Logs the full request at FINE before any processing.
		logger.log(Level.FINE, DialogsUtils.printXmlDoc(queries.getDocument(), false));
		try
		{
			return setDefinitionWrapped(queries);
		} catch (InfraException e)
		{
			// An InfraException, such as the 17859 permission error, is rethrown as is, so it is
			// not wrapped as a generic error.
			throw e;
		} catch (NullPointerException e)
		{
			throw new InfraException(e, "An error occurred while reading the XML request. Check the XML validation.");
		} catch (RetrieverException e)
		{
			throw new InfraException(e, "An error occurred on the Performance Warehouse retrieval module:\n");
		} catch (Exception e)
		{
			throw new InfraException(e, "An error occurred in the server. Look at the exceptions below.");
		}
	}

	@SuppressWarnings("unchecked")
	private Document setDefinitionWrapped(Element queries) throws PssInternalException
	{
		// calcDifference compares old and new; the code below reads the new, update, delete and
		// unchanged children of the root it returns.
		TrackChange tracker = new DialogTrackChange();

		Document updateDoc;

		// Runs before any query is queued, so an unauthorized request changes nothing.
		verifyPermissions(queries);
		
		Element oldElmDef = queries.getChild("definition").getChild("old");
		Element newElmDef = queries.getChild("definition").getChild("new");
		String updateDate = queries.getChild("meta-data").getChildText("last_updated");

		updateDoc = tracker.calcDifference(oldElmDef, newElmDef);
		logger.log(Level.FINE, DialogsUtils.printXmlDoc(updateDoc, true));
		// prepare query for definition update in query builder //

		Element difListElm = updateDoc.getRootElement();
		int id = 0;

		// Query Builder change
		if (difListElm.getChild("new").getChildren("parameters").size() > 0)
		{
			validateParameters(difListElm.getChild("new").getChildren("parameters"));
			id = HsqldbSequence.getCounter();

			for (int i = 0; i < getInsertDefPDQ().length; i++)
				m_defId = updateDef(difListElm.getChild("new").getChildren("parameters"), getInsertDefPDQ()[i], updateDate, "new", id);
		}
		else if (difListElm.getChild("update").getChildren("parameters").size() > 0)
		{
			// For updates, each parameters element supplies its own id attribute; the id 0 passed
			// here is ignored by updateDef.
			validateParameters(difListElm.getChild("update").getChildren("parameters"));
			for (int i = 0; i < getUpdateDefPDQ().length; i++)
				m_defId = updateDef(difListElm.getChild("update").getChildren("parameters"), getUpdateDefPDQ()[i], updateDate, "update", id);
		}
		else if (difListElm.getChild("delete").getChildren("parameters").size() > 0)
		{
			// Passes action "update" so that updateDef reads the existing id from each element
			// instead of using the 0 passed in.
			for (int i = 0; i < getDeleteDefPDQ().length; i++)
				m_defId = updateDef(difListElm.getChild("delete").getChildren("parameters"), getDeleteDefPDQ()[i], updateDate, "update", id);
		} else 
		{
			// With an unchanged definition, no definition query is queued and m_defId comes from
			// the id attribute; if even that section is empty, the request is rejected.
			if (difListElm.getChild("unchanged").getChildren("parameters").size() > 0)
			{
				Element parameters = difListElm.getChild("unchanged").getChild("parameters");
				m_defId = XmlUtility.getAttributeMandatoryAsInt(parameters, "id");
			}
			else 
				throw new InfraException(null, "Unhandled condition");
		}

		validateDefinition(updateDoc.getRootElement());

		logger.log(Level.FINE, new XmlPrinter(difListElm).toString());

		Element rulesListElm = null;
		if (hasRules())
		{
			// Missing rules/old or rules/new leads to NullPointerException, which setDefinition
			// reports as an XML-reading error.
			Element oldElmRule = queries.getChild("rules").getChild("old");
			Element newElmRule = queries.getChild("rules").getChild("new");

			Document rulesUpdateDoc = tracker.calcDifference(oldElmRule, newElmRule);
			logger.log(Level.FINE, DialogsUtils.printXmlDoc(rulesUpdateDoc, true));
			// prepare query for rule(s) update in query builder //

			rulesListElm = rulesUpdateDoc.getRootElement();

			// Queued in the order new, update, delete; each new rule draws a fresh sequence id,
			// and all rules carry m_defId as def_id.
			if (rulesListElm.getChild("new").getChildren("parameters").size() > 0)
				updateRule(rulesListElm.getChild("new").getChildren("parameters"), getInsertRulePDQ(), updateDate, "new", m_defId);

			if (rulesListElm.getChild("update").getChildren("parameters").size() > 0)
				updateRule(rulesListElm.getChild("update").getChildren("parameters"), getUpdateRulePDQ(), updateDate, "update", m_defId);
			
			if (rulesListElm.getChild("delete").getChildren("parameters").size() > 0)
				updateRule(rulesListElm.getChild("delete").getChildren("parameters"), getdeleteRuleByRuleIdPDQ(), updateDate, "delete", m_defId);
			
			logger.log(Level.FINE, new XmlPrinter(difListElm).toString());

			// Rule text is checked after queuing but before sending, so a failure here writes
			// nothing, though deleteRuleTranslation has already run for deleted rules.
			validateParameters(rulesUpdateDoc.getRootElement().getChild("new").getChildren("parameters"));
			
			validateDefinitionRule(updateDoc.getRootElement(), rulesUpdateDoc.getRootElement());
		}
		
		// A non-null result is the error document, returned at once without the success body,
		// translation update, proxy sync or informer.
		Document errorXml = runQueries();
		if(errorXml != null)
			return errorXml;
		
		// prepareSetResponse strips the parameters elements from difListElm, so the handleInformer
		// call below finds a proxy alias only if an earlier call, such as getDefinitionName during
		// validation, filled the parameter cache; otherwise every proxy is informed.
		responseElm.addContent(prepareSetResponse(difListElm, rulesListElm));
		responseElm.addContent(new DialogsErr().getNoError());

		// Runs only after the queries succeeded, using the id fixed in the branches above.
		updateTranslations(m_defId);		
		
		//if the actions happened without exception then we should sync all proxies
		SyncProxy.syncToAllProxies(false, true, true);

		// Receives the same diff root that validateDefinition saw.
		handleInformer(updateDoc.getRootElement());
		
		return new Document(responseElm);
	}

	private Document runQueries() throws PssInternalException
	{
		// Nothing to send, for example when the definition and its rules are all unchanged, counts
		// as success.
		if(!m_queryRequired)
			return null;
		
		Document pwResponse = queriesBuilder.sendRequestToFocal();

		logger.log(Level.FINE, "The response from Performance Warehouse is:\n" + DialogsUtils.printXmlDoc(pwResponse, true));

		// Both database error codes and an unperformed action produce code 11054 in the response
		// instead of an exception.
		if (DialogsUtils.checkErrorCodesExistence(pwResponse))
		{
			logger.warning("-1", "Failed to set definition. Error details: " + DialogsUtils.printXmlDoc(pwResponse, true), null);
			responseElm.addContent(new DialogsErr(11054, "could not set the definition", "Error", null).getErrorElement());
			return new Document(responseElm);
		}

		if (!DialogsUtils.checkIfActionDone(pwResponse))
		{
			responseElm.addContent(new DialogsErr(11054, "could not set the definition", "Error", null).getErrorElement());
			return new Document(responseElm);
		}
		
		return null;
	}

	private void handleInformer(Element definition) throws PssInternalException
	{
		DbProxy proxy = null;
		// With a known proxy alias, only that proxy is informed; when the alias is absent or
		// matches no proxy, every proxy loaded by DbProxies.loadAll is informed.
		String proxyAlias = getDefinitionProxyAlias(definition);
		if(proxyAlias != null)
			proxy = DbProxy.loadByAlias(proxyAlias, false);
		if(proxy != null)
		{
			int proxyId = proxy.getId();	
			informProxy(proxyId);	
		}
		else
		{
		  for (DbProxy dbProxy : DbProxies.loadAll(true))
		  {
		    informProxy(dbProxy.getId());
		  }
		}
	}

	private void informProxy(int proxyId) throws PssInternalException
	{
		// Inform the proxy of the change
		InformerParameters parameters = new InformerParameters(RegisteredProductInfrastructure.PRODUCT_CODE.getCode(), InstallationCode.FOCAL.getCode(), null, proxyId, getInformerMode());
		InformerRequestor requestor = new InformerRequestor();
		requestor.addRequest(parameters);
		requestor.send();
	}

	private void updateTranslations(int defId) throws PssInternalException
	{
		// An exact class comparison, so only AvailabilitySlaDialog itself skips translations, not
		// its subclasses.
		if(this.getClass().equals(AvailabilitySlaDialog.class))
			return;
		
		DbDefinition definition = getSavedDefinition(defId);
		definition.updateTranslations(null);
	}

	protected abstract DbDefinition getSavedDefinition(int defId) throws PssInternalException;
	
	protected abstract void deleteOldDefinition(String definitionName) throws PssInternalException;
	
	/**
	 * Called by updateRule for each deleted rule while the queries are being queued, before they
	 * are sent.
	 */
	protected abstract void deleteRuleTranslation(int ruleId) throws PssInternalException;
	
	/**
	 * validates that parameters are valid text fields else throws exception detailing the invalid parameters
	 * @param parametersList
	 * @throws PssInternalException
	 */
	@SuppressWarnings("unchecked")
	private void validateParameters(List<?> parametersList) throws PssInternalException
	{
		for(Object parameters : parametersList)
		{
			Element parametersElement = (Element)parameters;
			validateParameters(parametersElement);
		}
	}

	/**
	 * validates that parameters are valid text fields else throws exception detailing the invalid parameters
	 * @param parametersElement
	 * @throws PssInternalException
	 */
	@SuppressWarnings("unchecked")
	private void validateParameters(Element parametersElement) throws PssInternalException
	{
		for(Object parameter : parametersElement.getChildren("parameter"))
		{
			Element parameterElement = (Element)parameter;
			String parameterName = parameterElement.getAttributeValue("name");
			// Only parameters named name, value1 and value2 go through the text check against
			// DialogsConsts.getValidChars; others, such as id, pass unchecked.
			if(parameterName != null && (parameterName.equals("name") || parameterName.equals("value1") || parameterName.equals("value2")))
			{
				String parameterValue = parameterElement.getAttributeValue("value");
				DbField.isValidDbTextField(parameterValue, true, DialogsConsts.getValidChars());
			}	
		}
	}

	/*
	 * ---------------------------------------------------------------------------------------------------------
	 * Method Name:
	 * updateDef
	 * Description:
	 * the method updateDef prepare the QueryBuilder for definition operation
	 * Return value:
	 * int - the definition id
	 * ---------------------------------------------------------------------------------------------------------
	 */
	@SuppressWarnings("unchecked")
	private int updateDef(List<?> parametersList, String queryName, String updateDate, String action, int id) throws PssInternalException
	// --------------------------------------------------------------------------------------------
	{
		// Queues one query per parameters element and returns the id of the last one processed, or
		// 0 for an empty list.
		ListIterator<?> paramIterator = parametersList.listIterator();
		List<Element> paramList = null;
		int DefId = 0;

		try
		{
			while (paramIterator.hasNext())
			{
				Element parametersElm = (Element) paramIterator.next();
				// For "new", every element uses the id supplied by the caller; for other actions,
				// a missing id attribute raises NullPointerException and a non-integer one raises
				// DataConversionException, and both are reported as XML-reading errors.
				if (action.compareTo("new") == 0)
				{
					DefId = id;
				} else
				{
					// retrieve definitionId
					DefId = parametersElm.getAttribute("id").getIntValue();
				}
				// Clone the list.
				Element clonedElm = (Element) parametersElm.clone();
				paramList = XmlUtility.getList(clonedElm.getChildren("parameter"));

				for (int i = 0; i < paramList.size(); i++)
				{
					Element paramTmpElm = paramList.get(i);
					// Each value goes through DialogsUtils.multipleQuot before it is used as a
					// query parameter.
					paramTmpElm.setAttribute("value", DialogsUtils.multipleQuot(paramTmpElm.getAttributeValue("value")));
				}

				// The id is added as an explicit parameter, so the query receives it together with
				// the element's own parameters.
				Element param = new Element("parameter").setAttribute("name", "id");
				param.setAttribute("value", String.valueOf(DefId));

				paramList.add(param);
				params = DialogsUtils.initPropery(paramList);

				m_queryRequired = true;
				queriesBuilder.addPredefinedInfra(queryName, queryName, null, null, predefinedFileName, null, params, null);
				logger.log(Level.FINE, "The QueryBuilder content before sending to the database:\n" + DialogsUtils.printXmlDoc(queriesBuilder.toDocument(), true));

				paramList = XmlUtility.getList(parametersElm.getChildren("parameter"));
				param = new Element("parameter").setAttribute("name", "id");
				param.setAttribute("value", String.valueOf(DefId));
				paramList.add(param);
			}
			return DefId;
		}

		catch (NullPointerException e)
		{
			throw new InfraException(e, "An error occurred while reading the XML request. Check the XML validation.");
		}
		catch (DataConversionException e)
		{
			throw new InfraException(e, "An error occurred while reading the XML request. Check the XML validation.");
		}
		catch (Exception e)
		{
			throw new InfraException(e, "An error occurred in the server. Look at the exceptions below.");
		}
	}

	/*
	 * ---------------------------------------------------------------------------------------------------------
	 * Method Name:
	 * updateRule
	 * Description:
	 * the method updateRule prepare the QueryBuilder for rule operation
	 * Return type:
	 * void
	 * ---------------------------------------------------------------------------------------------------------
	 */
	@SuppressWarnings("unchecked")
	private void updateRule(List<?> parametersList, String queryName, String updateDate, String action, int defId) throws PssInternalException
	// --------------------------------------------------------------------------------------------
	{
		ListIterator<?> paramIterator = parametersList.listIterator();
		List<Element> paramList = null;

		try
		{
			while (paramIterator.hasNext())
			{
				Element parametersElm = (Element) paramIterator.next();
				int id;
				if (action.compareTo("new") == 0)
				{
					// Each new rule draws its own sequence value; for other actions the id comes
					// from the element's id attribute.
					id = HsqldbSequence.getCounter();
				} else
				{
					// retrieve rule id
					id = parametersElm.getAttribute("id").getIntValue();
				}
				
				// A rule translation is removed while the queries are still being queued, before
				// the rule delete is sent.
				if(action.equals("delete"))
				{
					deleteRuleTranslation(id);
				}
				// Clone the list.
				Element clonedElm = (Element) parametersElm.clone();
				paramList = XmlUtility.getList(clonedElm.getChildren("parameter"));

				for (int i = 0; i < paramList.size(); i++)
				{
					Element paramTmpElm = paramList.get(i);
					String tmpStr = paramTmpElm.getAttributeValue("value");
					// An asterisk in a rule value becomes a percent sign before quoting; for
					// example, "abc*" becomes "abc%". A parameter with no value attribute makes
					// this line throw NullPointerException.
					tmpStr = tmpStr.replace('*', '%');
					paramTmpElm.setAttribute("value", DialogsUtils.multipleQuot(tmpStr));
				}

				Element param = new Element("parameter").setAttribute("name", "id");
				param.setAttribute("value", String.valueOf(id));

				paramList.add(param);

				// def_id ties the rule to the definition id that setDefinitionWrapped fixed.
				param = new Element("parameter").setAttribute("name", "def_id");
				param.setAttribute("value", String.valueOf(defId));

				paramList.add(param);
				params = DialogsUtils.initPropery(paramList);

				m_queryRequired = true;
				queriesBuilder.addPredefinedInfra(queryName, queryName, null, null, predefinedFileName, null, params, null);
				logger.log(Level.FINE, "The QueryBuilder content before sending to the database:\n" + DialogsUtils.printXmlDoc(queriesBuilder.toDocument(), true));

				paramList = XmlUtility.getList(parametersElm.getChildren("parameter"));
				param = new Element("parameter").setAttribute("name", "id");
				param.setAttribute("value", String.valueOf(id));

				paramList.add(param);

			}
			return;
		}

		catch (NullPointerException e)
		{
			throw new InfraException(e, "An error occurred while reading the XML request. Check the XML validation.");
		}
		catch (DataConversionException e)
		{
			throw new InfraException(e, "An error occurred while reading the XML request. Check the XML validation.");
		}
		catch (Exception e)
		{
			throw new InfraException(e, "An error occurred in the server. Look at the exceptions below.");
		}
	}

	/*
	 * ---------------------------------------------------------------------------------------------------------
	 * Method Name: prepareSetResponse
	 * Description:
	 * the prepareSetResponse prepare the set response in the form of the get response
	 * Return value:
	 * Element - contain a element of the updated definition
	 * Input Parameters:
	 * Element - contains the definition after the update
	 * Element - contains the rules after the update
	 * ---------------------------------------------------------------------------------------------------------
	 */
	private Element prepareSetResponse(Element difListElm, Element rulesListElm)
	{

		Element defenition = new Element("definition");
		// Needs at least one parameters set under new, update or unchanged; with an empty list,
		// get(0) throws, and setDefinition reports that as a generic server error.
		ArrayList<Element> parametersList = prepareOneList(difListElm);

		createDefRuleElement(parametersList.get(0), defenition);

		if (hasRules())
		{
			// Deleted rules are left out of the response, since prepareOneList reads only new,
			// update and unchanged.
			parametersList = prepareOneList(rulesListElm);

			ListIterator<Element> parametersIterator = parametersList.listIterator();
			Element rules = new Element("rules");
			List<Element> ruleSortList = new ArrayList<Element>();

			while (parametersIterator.hasNext())
			{
				Element rule = new Element("rule");
				createDefRuleElement(parametersIterator.next(), rule);
				ruleSortList.add(rule);
			}

			DialogsValuesComperator comparator = new DialogsValuesComperator();

			// The rules are put in the order defined by DialogsValuesComperator before they
			// replace the rules element's content.
			Collections.sort(ruleSortList, comparator);
			rules = rules.setContent(ruleSortList);
			defenition.addContent(rules);
		}

		return defenition;
	}

	/*
	 * ---------------------------------------------------------------------------------------------------------
	 * Method Name: prepareOneList
	 * Description:
	 * the prepareOneList gather all parameters sets into one array list in order
	 * to create one response document
	 * Return value:
	 * ArrayList<Element> - contains all records
	 * Input Parameters:
	 * Element - xml element that contains the new, update and unchanged sets
	 * Return type:
	 * ArrayList<Element>
	 * ---------------------------------------------------------------------------------------------------------
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<Element> prepareOneList(Element element)
	{
		// Collects the sets in the order new, update, unchanged, which decides which set
		// prepareSetResponse treats as the definition.
		ArrayList<Element> parametersList = new ArrayList<Element>();

		addElemetsToList(parametersList, element, "new");
		addElemetsToList(parametersList, element, "update");
		addElemetsToList(parametersList, element, "unchanged");

		return parametersList;
	}

	/*
	 * ---------------------------------------------------------------------------------------------------------
	 * Method Name: addElemetsToList
	 * Description:
	 * the addElemetsToList moves the parameters sets of the given type into the list
	 * and removes them from the element
	 * ---------------------------------------------------------------------------------------------------------
	 */
	@SuppressWarnings("unchecked")
	private void addElemetsToList(ArrayList<Element> parametersList, Element element, String dialogType)
	{
		// A missing dialogType child raises NullPointerException; after this call the source
		// element no longer holds any parameters children.
		for (Object child : element.getChild(dialogType).getChildren("parameters"))
		{
			Element parameter = (Element) child;
			parametersList.add(parameter);
		}

		element.getChild(dialogType).removeChildren("parameters");
	}

	/*
	 * ---------------------------------------------------------------------------------------------------------
	 * Method Name: createDefRuleElement
	 * Description:
	 * the createDefRuleElement build response element for def and rule child
	 * Return value:
	 * Element retElm - contains the child element of the response for def /or/ rule
	 * Input Parameters:
	 * Element - was taken from the request
	 * 
	 * ---------------------------------------------------------------------------------------------------------
	 */
	@SuppressWarnings("unchecked")
	private void createDefRuleElement(Element parameters, Element retElm)
	{
		ListIterator<?> attrIterator = parameters.getChildren("parameter").listIterator();
		boolean hasID = false;

		while (attrIterator.hasNext())
		{
			Element parameterElm = (Element) attrIterator.next();
			String attName = parameterElm.getAttributeValue("name");
			if (attName.compareTo("id") == 0)
				hasID = true;
			if (attName.compareTo("def_id") != 0)
				retElm.setAttribute(attName, parameterElm.getAttributeValue("value"));
		}

		if (!hasID)
			retElm.setAttribute("id", parameters.getAttributeValue("id"));
	}

	/*
	 * ---------------------------------------------------------------------------------------------------------
	 * Method Name: handleRulesRegExp
	 * Description:
	 * the handleRulesRegExp adds the regular expression parameter to the old and new rules
	 * Return value:
	 * void
	 * Input Parameters:
	 * Element queries - contains the rule tree form
	 * ---------------------------------------------------------------------------------------------------------
	 */
	@SuppressWarnings("unchecked")
	protected void handleRulesRegExp(Element queries) throws PssInternalException
	{
		try
		{
			// Every child of rules/old and rules/new is passed to
			// DialogsUtils.addRegExpModParameter; a missing rules, old or new element raises
			// NullPointerException.
			ListIterator<?> oldParamIterator = queries.getChild("rules").getChild("old").getChildren().listIterator();
			ListIterator<?> newParamIterator = queries.getChild("rules").getChild("new").getChildren().listIterator();

			while (oldParamIterator.hasNext())
				DialogsUtils.addRegExpModParameter((Element) oldParamIterator.next());

			while (newParamIterator.hasNext())
				DialogsUtils.addRegExpModParameter((Element) newParamIterator.next());
		}

		catch (NullPointerException e)
		{
			// The NullPointerException itself is not attached to the InfraException thrown here.
			throw new InfraException(null, "An error occurred while reading the XML request. Check the XML validation.");
		}
	}
}
