package com.sydalia.infra.sdk.core.i3fp;

import com.sydalia.infra.db.DbTechnology;
import com.sydalia.infra.db.DbTechnologyType;
import com.sydalia.infra.dialogs.setup.AdminEntity;
import com.sydalia.infra.dialogs.setup.TechnologyAdminEntities;
import com.sydalia.infra.dialogs.setup.TechnologyAdminUIConstants;
import com.sydalia.infra.roles.core.SystemPermissionComponents;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCodeSdk;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;
import com.sydalia.shared.util.setup.ScriptInputHandler;
import com.sydalia.shared.util.streams.EnhancedOutputStream;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiMessageConstants;

import java.io.File;
import java.io.PrintStream;
import java.util.Iterator;

import org.jdom.Element;
import org.jdom.filter.ElementFilter;

/**
 * Serves as the main processing service for setup.
 * Creates the admin dialogs configuration and inserts the SDK technology.
 */
public class PlugInInternal implements ServerClassInterface {

	/**
	 * Name of the service
	 */
	public static final String SERVICE_ID = "in-plug-in-internal";
	
	/**
	 * String received from the server as input, represents the technology code value.
	 */
	private String m_techCode;
	
	/* 
	 * @see com.sydalia.shared.util.communication.ServerClassInterface#serverClassFunction
	 * (com.sydalia.shared.util.communication.ServerClassDataInterface)
	 */
	@Override
	public void serverClassFunction(ServerClassDataInterface data) throws PssInternalException {
		// get technology parameter
		ScriptInputHandler handler = new ScriptInputHandler(data.getInputStream());
		// tech_code is required; the true flag asks the handler to insist on it.
		m_techCode = handler.getParameterValue("tech_code", true);
		// Called for its checking effect on the code; the boolean result is not used.
		ResourceTypeTechnology.isPreservedTechnology(m_techCode, true);

		PrintStream out = new EnhancedOutputStream(data.getOutputStream()).getUtf8PrintStream();
		try {
			doInternal();
			// print, not println: the success reply carries no trailing newline.
			out.print("+OK");
		} catch (PssInternalException e) {
			// Messages:
			// Let's not distract translators with more messages. This is technical stuff
			out.println("+FAIL");
			out.println("+ErrorCode:" + 
					"Error in infra internal plug-in %reason%");
			out.println("+PARAM " +"reason="+e.getMessage());
			// The stack trace follows the +PARAM line in the same reply stream.
			e.printMessageStackTrace(out);
		}
	}

	/**
	 * @throws PssInternalException
	 */
	public void doInternal() throws PssInternalException {
		// Dialog configuration is added before the technology row, and is not skipped when the
		// technology already exists.
		createDialogsConfiguration();
		insertTechnology();
		// clear cached UI messages
		UiMessageConstants.clearCache();
	}

	/**
	 * inserts technology and updateSystemPermissions 
	 * within in-plug-in-internal
	 * 
	 * @throws PssInternalException
	 */
	private void insertTechnology() throws PssInternalException {
		TechnologyCode technologyCode = new TechnologyCodeSdk(m_techCode);
		// Returns early on reinstall, so system permissions are updated only when the technology
		// is first added.
		if (DbTechnology.loadByCode(technologyCode, false) != null) {
			// technology already exists
			return;
		}
		DbTechnology dbTechnology = new DbTechnology(technologyCode, true);
		dbTechnology.setI3Based("SD");
		dbTechnology.setShowToUser(true);
		dbTechnology.setShowInTree(true);
		dbTechnology.setSprSupport(false);
		dbTechnology.setType(DbTechnologyType.
				loadByCode("AP", true));
		dbTechnology.add();
		// Runs only after add() succeeds; a failure there leaves permissions unchanged.
		updateSystemPermissions();
	}

	/**
	 * Adds the SDK technology to the system permissions
     * @throws PssInternalException 
	 */
	private void updateSystemPermissions() throws PssInternalException {
		SystemPermissionComponents.addSdkTechnology();
	}

	/**
	 * Create the configuration entries for the SDK technology's dialogs
     * @throws PssInternalException 
	 */
	private void createDialogsConfiguration() throws PssInternalException {
		TechnologyAdminEntities adminDefinitions = loadAdminEntities();
		adminDefinitions.add();
	}

	/**
	 * Load the UI constants and Admin entity definitions from the ETD file
	 * @return The Admin definition of the current technology.
	 * @throws PssInternalException
	 */
	private TechnologyAdminEntities loadAdminEntities() throws PssInternalException {
		// Every ETD path is rooted at registry/external/<tech_code>/etd.
		String ETD_PATH = "registry/external/" + m_techCode + "/etd";
		String ETD_APPLICATION_PATH = ETD_PATH + "/application";
		String ETD_SLA_ENTITY = ETD_APPLICATION_PATH + "/sla-entity";
		String ETD_ENTITIES_PATH = ETD_PATH + "/entities";
		try {
			// First get the resource range from the application element
			String resourceRange	= QuickRegistry.
				getTree(ETD_APPLICATION_PATH).
				getAttributeValue("range");
			
			// Next, get the entity which is also the sla-entity
			String slaEntityId	= QuickRegistry.
				getTree(ETD_SLA_ENTITY).
				getAttributeValue("eid");
			
			// next get the language constants from the file
			TechnologyAdminEntities entities = new TechnologyAdminEntities(
					 				m_techCode,
					 				EnhancedString.lower(RegisteredProductPw.PRODUCT_CODE.toString()),
					 				"ps_pwid_identifiers.xml",
					 				RegisteredProductInfrastructure.PRODUCT_CODE.toString(),
					 				loadUIConstants(resourceRange)
					 				);

			// for each item in the ETD create the Admin entity
			Iterator<?> etdEntities = QuickRegistry.getTree(ETD_ENTITIES_PATH).getChildren().iterator();
			
			// Every child of entities is taken as an entity element; each needs eid, a data child
			// with dbcolumn, plural-tid and length.
			while (etdEntities.hasNext()){
				Element etdEntity = (Element)etdEntities.next();
				AdminEntity entity 	= loadEntityFromEtd(etdEntity, resourceRange, slaEntityId);
				entities.setAdminEntity(entity);
			}

			// set the require for insight components
			entities.setRequiredAgent(
					RegisteredProductInsight.PRODUCT_CODE.toString(),
					RegisteredProductInsight.PRODUCT_CODE.toString() + "_" + m_techCode
					);
			
			return entities;

		} catch(InfraException e) {
			// Only InfraException is wrapped; a NumberFormatException from a non-numeric range or
			// id passes through unwrapped.
			throw new InfraException(e,
					"error in getting etd data from under " + ETD_PATH
					);
		}
	}

	/**
	 * @param etdEntityDefinition the ETD element of the entity
	 * @param resourceRange the base of the title ids
	 * @param slaEntityId the id of the sla entity
	 * @return the Admin entity
	 */
	private AdminEntity loadEntityFromEtd(
			Element etdEntityDefinition,
			String resourceRange,
			String slaEntityId) {
		
		String etdEntityId 										= etdEntityDefinition.getAttributeValue("eid");
		Element data 											= etdEntityDefinition.getChild("data");
		String dbColumn 										= data.getAttributeValue("dbcolumn");
		// Names are built by concatenation, e.g. code "X", eid "3", dbcolumn "C" give
		// "X3N_STRING_VALUE" and "PW_X3N_C_N".
		AdminEntity entity = new AdminEntity(
								etdEntityId,
								m_techCode+etdEntityId+"N_STRING_VALUE",
								"PW_" + m_techCode+etdEntityId+"N_" + dbColumn+"_N",
								""
								);
		
		String etdEntityPluralTitleId 							= etdEntityDefinition.getAttributeValue("plural-tid");
		// Title ids are offsets from resourceRange: range 13000 and plural-tid 5 give "t13005".
		String activityTitle 									= "t" + (
																	new Integer(
																			(new Integer(resourceRange)).intValue() + 
																			(new Integer(etdEntityPluralTitleId)).intValue()
																	)).toString();
		// length must be present and numeric, otherwise construction throws NumberFormatException.
		int etdEntityLength 									= new Integer(etdEntityDefinition.getAttributeValue("length")).intValue();
		// if there is an entry for sla then use it
		if(etdEntityId.equals(slaEntityId)) {
			entity.setSlaDefinition(
				activityTitle,
				activityTitle,
				4,
				"t13101",
				1000,
				etdEntityLength
				);
		}
		
		String etdEntityGroupingTitleId 				= etdEntityDefinition.getAttributeValue("grouping-tid");
		// A missing or empty grouping-tid leaves grouping off; its value is not used, the plural
		// title is.
		if(etdEntityGroupingTitleId != null && !etdEntityGroupingTitleId.isEmpty()) {
			entity.setGroupingDefinition(activityTitle, etdEntityLength);
		}

		return entity;
	}

	/**
	 * Load the constants from the titles
	 * @param resourceRange	the base of the title ids (derived from the application element)
     * @throws PssInternalException 
	 */
	private TechnologyAdminUIConstants loadUIConstants (String resourceRange) throws PssInternalException {
		Element titles = loadTitlesFromFile();
		
		// first get the main technology name
		Element techTitle = titles.getChild("t");
		// Detached so the descendant search below does not also register the technology name as a
		// numbered constant.
		techTitle.detach();
		String techName = techTitle.getText();
		
		// now get jdom to do the search for the elements with tags t
		ElementFilter tCodeFilter = new ElementFilter("t");
		// Searches all depths, so nested t elements are included as well as direct children.
		Iterator<?> iterator = titles.getDescendants(tCodeFilter);
		
		TechnologyAdminUIConstants languageConstants =
			new TechnologyAdminUIConstants(
					m_techCode,
					techName,
					RegisteredProductInsight.PRODUCT_CODE.toString() + "_" + m_techCode,
					techName + " agent");		
		while (iterator.hasNext()){
			Element title 		= (Element)iterator.next();
			String id 			= title.getAttributeValue("id");
			String value		= title.getText();
			// Same offset rule as entity titles: range 13000 and id 12 give "t13012".
			String absoluteId 	= "t" + ((new Integer(
											(new Integer(resourceRange)).intValue() + 
											(new Integer(id)).intValue()
										)).toString());
			languageConstants.setConstant(absoluteId, value);
		}
		return languageConstants;
	}

	/**
	 * Loads the English titles of the technology
     * @throws PssInternalException 
	 */
	private Element loadTitlesFromFile() throws PssInternalException {
		// Uses File.separatorChar after the code, unlike the '/'-joined ETD paths.
		String SDK_TITLES_FILE = "registry/external/" + 
								m_techCode + 
								File.separatorChar + 
								"titles-en";
		try { 
			return QuickRegistry.getTree(SDK_TITLES_FILE);
		
		} catch (InfraException e) {
			throw new InfraException (e, "error in loading " + SDK_TITLES_FILE);
		}
	}
}
