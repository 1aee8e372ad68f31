/*
 * Holds the shared constants of the configuration dialogs: the request keys that
 * ConfigDialogRequestHandler compares to pick a handler, the XML tag and attribute names used to
 * read requests and build responses, column names, registry path parts and display labels. It also
 * converts between registry values and display labels in two ways. User collection modes go
 * through a bidirectional map filled once when the class loads. User-defined collection types go
 * through a two-row array, where a value's position in one row gives its partner in the other.
 */
package com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs;

import com.sydalia.ifweb.Shared.BiDirectionMap;
import com.sydalia.ifweb.Shared.Constants;

import java.util.Arrays;

public class ConfigDialogConsts extends Constants {
	
	/**
	 * The Java literal holds one backslash character, because the second backslash only escapes
	 * the first.
	 */
	public static final String REG_SEPARATOR = "\\";
	
	// request key by tabs and functionality
	public static final String REQUEST_TAG = "request";
	public static final String REFFERRAL_TAG = "referral";
	
	/**
	 * ConfigDialogRequestHandler.handleRequest reads this attribute from the request element and
	 * compares its value with each request key below using case-sensitive equals, so a key must
	 * match the client's string exactly to be served.
	 */
	public static final String KEY_ATTR = "key";
	/**
	 * Each of these keys selects one branch in handleRequest. Renaming a value without changing
	 * the client makes that request fall through to the empty unknown-key response.
	 */
	public static final String USERS_ENTITES_REQUEST_KEY = "ww-config-dialog-users-entities-request";
	public static final String FILTER_COLUMN_REQUEST_KEY = "ww-get-column-filter-list";
	public static final String GET_METHOD_BY_ENTITIES_REQUEST_KEY = "ww-get-method-by-entities";
	public static final String GET_METHOD_USER_DEFINED_REQUEST_KEY = "ww-get-method-user-defined";
	public static final String GET_METHOD_FORM_TABLE_REQUEST_KEY = "ww-get-method-form-table";
	public static final String UPDATE_REG_METHOD_REQUEST_KEY = "ww-update-registry-method";
	public static final String UPDATE_REG_USER_DEFINED_REQUEST_KEY = "ww-update-registry-user-defined";
	public static final String UPDATE_REG_FORMS_REQUEST_KEY = "ww-update-registry-forms";
	
	/**
	 * Keys for the import-settings steps, each sent to its own list builder in handleRequest.
	 */
	public static final String GET_ENVS_IMPORT_REQUEST_KEY = "ww-import-settings-get-envs";
	public static final String GET_APPTIERS_IMPORT_REQUEST_KEY = "ww-import-settings-get-apptiers";
	public static final String GET_ENTITIES_IMPORT_REQUEST_KEY = "ww-import-settings-get-entities";
	public static final String GET_METHODS_AFTER_IMPORT_REQUEST_KEY = "ww-get-methods-after-import";
	
	// param tab consts
	public static final String PARAMS_ENTITES_REQUEST_KEY = "ww-config-dialog-params-request";
	/**
	 * GET_RULE_TYPE_KEY and GET_EXCEPTIONS_TABLE_KEY go to the same builder, which receives the
	 * document root rather than the request element.
	 */
	public static final String UPDATE_REG_PARAM_SETTINGS_KEY = "ww-update-registry-param-settings";
	public static final String GET_RULE_TYPE_KEY = "ww-get-rule-type-by-entities";
	public static final String GET_EXCEPTIONS_TABLE_KEY = "ww-get-rule-exceptions-table-by-entities";

	// general xml node identifiers
	public static final String SPHERE_TAG = "sphere";
	/**
	 * Every response built by ConfigDialogUtils has a root of this name holding one ROWSET_TAG
	 * child.
	 */
	public static final String ROWSETS_TAG = "rowsets";
	public static final String ROWSET_TAG = "rowset";
	public static final String ROWS_TAG = "rows";
	/**
	 * Together with CODE_TAG this forms the error block error/code placed inside the rowset of a
	 * failed response.
	 */
	public static final String ERROR_TAG = "error";
	public static final String CODE_TAG = "code";
	public static final String ROW_TAG = "row";
	/**
	 * Copied from the request element onto the response rowset so the two can be matched.
	 */
	public static final String ID_ATTR = "id";	
	public static final String COLUMNS_TAG = "columns";
	public static final String COLUMN_TAG = "column";
	public static final String COLUMN_NAME_TAG = "column-name";
	public static final String PARAMETERS_TAG = "parameters";
	public static final String FILTER_TAG = "filter";
	public static final String PREDICATE_TAG = "predicate";
	public static final String VALUE_TAG = "value";
	public static final String SORT_TAG = "sort";
	public static final String DIRECTION_ATTR = "direction";
	public static final String INSTANCES_TAG = "instances";
	public static final String DEFAULT_ATTR = "default";
	public static final String METHOD_TAG = "method";
	public static final String METHODS_TAG = "methods";
	public static final String EXTRACT_FROM_TAG = "extract-from";
	public static final String COLLECT_TEXT_TAG = "collect-text";
	public static final String URL_TAG = "url";
	public static final String ACTION_TYPE_TAG = "action-type";
	public static final String FORM_NAME_TAG = "form-name";
	public static final String FORM_TAG = "form";
	public static final String ENV_NAME_TAG = "env";
	public static final String APPTIER_NAME_TAG = "apptier";
	public static final String INSTANCE_ID_TAG = "instanceId";
	/**
	 * handleRequest reads the user id with the literals "user" and "id", which have the same
	 * values as USER_TAG and ID_ATTR; changing these constants does not change that lookup.
	 */
	public static final String USER_TAG = "user";
	public static final String RULE_TYPE_TAG = "rule-type";
	public static final String EXCEPTIONS_LIST_TAG = "exceptions-list";
	
	// column names
	public static final String COLUMN_INSTANCE_NAME = "INSTANCE_NAME";
	public static final String COLUMN_INSTANCE_ID = "INSTANCE_ID";
	public static final String COLUMN_SERVER_NAME = "SERVER_MACHINE_NAME";
	public static final String COLUMN_APPTIER_ENV_NAME = "APPTIER_ENV_NAME";
	public static final String COLUMN_DETAILS = "DETAILS";
	public static final String COLUMN_METHOD = "METHOD";
	
	public static final String COLUMN_DUMMY = "DUMMY_COLUMN";
	public static final String COLUMN_EXTRACT_FROM = "EXTRACT_FROM";
	public static final String COLUMN_COLLECT_TEXT = "COLLECT_TEXT";
	public static final String COLUMN_URL = "URL";
	public static final String COLUMN_ACTION_TYPE = "ACTION_TYPE";
	public static final String COLUMN_FIELD_NAME = "FIELD_NAME";
	public static final String COLUMN_FORM_NAME = "FORM_NAME";
	
	public static final String COLUMN_ENV_NAME = "ENV_NAME";
	public static final String COLUMN_APPTIER_NAME = "APPTIER_NAME";
	public static final String COLUMN_CONFIG_ENTITY = "CONFIG_ENTITY";
	public static final String COLUMN_ENTITY_TYPE = "ENTITY_TYPE";
	public static final String COLUMN_CLUSTER_ID = "CLUSTER_ID";
	public static final String COLUMN_APPTIER_ID = "APPTIER_ID";
	// exceptions columns for parameter dialog
	public static final String COLUMN_PARAMETER_NAME = "EXCEPTION_PARAMETER_NAME";
	public static final String COLUMN_PARAMETER_RULE = "EXCEPTION_PARAMETER_RULE";
	public static final String COLUMN_RULE_TYPE = "RULE_TYPE";
	
	
	
	// registry path consts
	public static final String REG_GENERAL_TAG = "general";
	public static final String REG_USER_COLLECTION_TAG = "user-collection";
	/**
	 * Has the same value as METHOD_TAG but sits in the registry path group, so the two can be
	 * changed apart.
	 */
	public static final String REG_METHOD_TAG = "method";
	public static final String REG_TYPE_TAG = "type";
	public static final String REG_NAME_TAG = "name";
	public static final String REG_COLLECT_TAG = "collect";
	
	// User Collection Mode constants display
	public static final String USER_COLLECTION_MODE_AUTO_DISPLAY = "Automatic";
	public static final String USER_COLLECTION_MODE_IIS_DISPLAY = "IIS API";
	public static final String USER_COLLECTION_MODE_J2EE_DISPLAY = "J2EE API";
	public static final String USER_COLLECTION_MODE_SITEMINDER_DISPLAY = "SiteMinder";
	public static final String USER_COLLECTION_MODE_REMOTE_USER_DISPLAY = "Remote User Variable";
	public static final String USER_COLLECTION_MODE_USER_DEFINED_DISPLAY = "User Defined Server";
	public static final String USER_COLLECTION_MODE_FORMS_DISPLAY = "Login Forms";
	public static final String USER_COLLECTION_MODE_USER_DEFINED_CLIENT_DISPLAY = "User Defined Client";
	public static final String USER_COLLECTION_MODE_SIEBEL_DISPLAY = "Siebel";
	public static final String USER_COLLECTION_MODE_ORACLE_APPS_DISPLAY = "Oracle Applications";
	public static final String USER_COLLECTION_MODE_PEOPLESOFT_DISPLAY = "PeopleSoft";
	public static final String USER_COLLECTION_MODE_SAP_DISPLAY = "SAP Portal";
	public static final String USER_COLLECTION_MODE_DISABLED_DISPLAY = "Do not collect";
	
	// param collection mode display
	public static final String PARAM_SETTING_NAME_AND_VALUE_DISPLAT = "Parameter name and value";
	public static final String PARAM_SETTING_NAME_ONLY_DISPLAT = "Parameter name only";
	public static final String PARAM_SETTING_NONE_DISPLAT = "None";
	
	
	// registry value <-> display value
	private static BiDirectionMap<String, String> userCollectionModeDisplayMap = new BiDirectionMap<String, String>();
	static {
		// The keys are stored exactly as written: all are lower case except "Forms".
		userCollectionModeDisplayMap.put("automatic", USER_COLLECTION_MODE_AUTO_DISPLAY);
		userCollectionModeDisplayMap.put("iis", USER_COLLECTION_MODE_IIS_DISPLAY);
		userCollectionModeDisplayMap.put("j2ee", USER_COLLECTION_MODE_J2EE_DISPLAY);
		userCollectionModeDisplayMap.put("siteminder", USER_COLLECTION_MODE_SITEMINDER_DISPLAY);
		userCollectionModeDisplayMap.put("remoteuser", USER_COLLECTION_MODE_REMOTE_USER_DISPLAY);
		userCollectionModeDisplayMap.put("user defined server", USER_COLLECTION_MODE_USER_DEFINED_DISPLAY);
		userCollectionModeDisplayMap.put("Forms", USER_COLLECTION_MODE_FORMS_DISPLAY);
		userCollectionModeDisplayMap.put("user defined client", USER_COLLECTION_MODE_USER_DEFINED_CLIENT_DISPLAY);
		userCollectionModeDisplayMap.put("siebel", USER_COLLECTION_MODE_SIEBEL_DISPLAY);
		userCollectionModeDisplayMap.put("oracle applications", USER_COLLECTION_MODE_ORACLE_APPS_DISPLAY);
		userCollectionModeDisplayMap.put("peoplesoft", USER_COLLECTION_MODE_PEOPLESOFT_DISPLAY);
		userCollectionModeDisplayMap.put("sap", USER_COLLECTION_MODE_SAP_DISPLAY);
		userCollectionModeDisplayMap.put("disabled", USER_COLLECTION_MODE_DISABLED_DISPLAY);
	}
	
	// User Defined Collection Type Map: row 0 display values, row 1 registry values
	public static final String EXTRACT_FROM_COOKIE = "Cookie";
	public static final String EXTRACT_FROM_URL_PARAMS ="URL Parameter";
	public static final String EXTRACT_FROM_REQUEST_HEADER = "Request Header";
	public static final String EXTRACT_FROM_DOM_ELEMENT = "DOM Element";
	/**
	 * Both rows must keep the same length and order, because a match found at index i in one row
	 * is read from index i of the other. For example, "req-header-name" sits at index 2 of row 1,
	 * so its label is row 0 index 2, "Request Header".
	 */
	private static final String[][] USER_DEFINED_FIELDS_MAP = {
		{EXTRACT_FROM_COOKIE, EXTRACT_FROM_URL_PARAMS, EXTRACT_FROM_REQUEST_HEADER, EXTRACT_FROM_DOM_ELEMENT},
		{"cookie-name", "parameter-name", "req-header-name", "dom-element" }};

	/**
	 * Forward lookup in the shared map. For example, "iis" gives "IIS API".
	 */
	public static String getUserCollectionModeForDisplay(String regMethodValue) {
		return userCollectionModeDisplayMap.getValue(regMethodValue);
	}
	
	/**
	 * Reverse lookup from label to registry value. For example, "Login Forms" gives "Forms" with
	 * its capital letter.
	 */
	public static String getUserCollectionModeForRegistry(String displayMethodValue) {
		return userCollectionModeDisplayMap.getKey(displayMethodValue);
	}

	/**
	 * Searches the registry row in order with List.indexOf, which compares with equals. For
	 * example, "parameter-name" is found at index 1 and gives "URL Parameter". An unknown value or
	 * null gives index -1 and returns the empty string.
	 */
	public static String getUserDefinedCollectionTypeForDisplay(String regMethodValue) {
		int i = Arrays.asList(USER_DEFINED_FIELDS_MAP[1]).indexOf(regMethodValue);
		return (i >= 0) ? USER_DEFINED_FIELDS_MAP[0][i] : "";
	}
	
	/**
	 * Mirror of the method above, searching the label row instead. For example, "DOM Element" is
	 * found at index 3 and gives "dom-element"; an unmatched label returns the empty string.
	 */
	public static String getUserDefinedCollectionTypeForRegistry(String displayMethodValue) {
		int i = Arrays.asList(USER_DEFINED_FIELDS_MAP[0]).indexOf(displayMethodValue);
		return (i >= 0) ? USER_DEFINED_FIELDS_MAP[1][i] : "";
	}
	
	// Logging
	public static final String DIALOGS_LOGGER_NAME = "web.dialogs";
	
	// general string consts
	public static final String COMBO_VALUE_ALL = "All";
	public static String ENTITY_TYPE_CLUSTER = "Cluster";
	public static String ENTITY_TYPE_INSTANCE = "Instance";
}
