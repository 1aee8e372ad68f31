/*
 * Collects absolute registry paths as string constants, each rooted at "/registry/" and nested by
 * product and component. Most values end in a slash so a caller can append a child name directly,
 * while a few name a leaf or directory without one. Paths like these feed the path parameters of
 * the lookups in QuickRegistry and the settingsPath of CachedRegistryTree. CachedRegistryTree's
 * save step strips one trailing slash before cutting back to the parent, so either form resolves
 * to the same parent there. The class holds no state, and every member is a public static final
 * String.
 */
package com.sydalia.shared.util.registry;

/**
 * Holds static constants for registry paths.
 */
public class I3Registry {

	/**
	 * Root prefix shared by every other constant in this class.
	 */
	public static final String	REGISTRY					= "/registry/";

	public static final String	SERVERS						= "/registry/servers/";
	public static final String	PRODUCTS					= "/registry/products/";
	public static final String  EXTERNAL					= "/registry/external/";
	public static final String	AUTO_DISCOVERY				= "/registry/products/auto-discovery/";

	public static final String	INFRA						= "/registry/products/infrastructure/";
	public static final String	INFRA_ACTION_ITEM			= "/registry/products/infrastructure/action-item/";
	public static final String	INFRA_ACTION_ITEM_USERS		= "/registry/products/infrastructure/action-item/users/";
	public static final String	INFRA_AGENTS				= "/registry/products/infrastructure/agents/";
	public static final String	INFRA_AGENTS_IVP			= "/registry/products/infrastructure/agents/ivp/";
	public static final String	INFRA_AGENTS_SETTINGS		= "/registry/products/infrastructure/agents/settings/";
	public static final String	INFRA_CLOCK_SETTINGS		= "/registry/products/infrastructure/clock/settings/";
	public static final String	INFRA_EDITOR				= "/registry/products/infrastructure/editor/";
	public static final String	INFRA_INFORMER				= "/registry/products/infrastructure/informer/settings/";
	public static final String	INFRA_INSTALLER				= "/registry/products/infrastructure/installer/settings/";
	public static final String	INFRA_BACKUP				= "/registry/products/infrastructure/backup/settings/";
	public static final String	INFRA_EVENTS				= "/registry/products/infrastructure/events/settings/";
	public static final String	INFRA_REQUESTS				= "/registry/products/infrastructure/requests/settings/";
	public static final String	INFRA_LICENSE				= "/registry/products/infrastructure/license/settings/";
	/**
	 * Same as INFRA_SETUP but without the trailing slash, so appending a child name to it needs an
	 * explicit separator.
	 */
	public static final String	INFRA_SETUP_WITHOUT_SLASH	= "/registry/products/infrastructure/setup";
	public static final String	INFRA_SETUP					= "/registry/products/infrastructure/setup/";
	public static final String	INFRA_THIN					= "/registry/products/infrastructure/thin/";
	public static final String	INFRA_THIN_SETTINGS			= "/registry/products/infrastructure/thin/settings/";
	/**
	 * Ends in a leaf name rather than a slash, as INFRA_LOGGER_CONSTS does, so appending to it
	 * without a separator would run the names together.
	 */
	public static final String	INFRA_VERSION				= "/registry/products/infrastructure/settings/infra-version";
	public static final String	INFRA_LOGGER                = "/registry/products/infrastructure/logger/settings/";
	public static final String	INFRA_LOGGER_LOGGERS        = "/registry/products/infrastructure/logger/settings/loggers/";
	public static final String	INFRA_LOGGER_CONSTS         = "/registry/products/infrastructure/logger/settings/consts";
	public static final String	INFRA_MAIN                  = "/registry/products/infrastructure/main/";
	
	public static final String	INSTANCES					= "/registry/instances/";
	public static final String	CLUSTERS					= "/registry/clusters/";

	/**
	 * Login and LDAP paths sit under the infrastructure product even though their names carry no
	 * INFRA prefix; the same holds for VIRTUALIZATION and STS.
	 */
	public static final String	LOGIN						= "/registry/products/infrastructure/login/";
	public static final String	LDAP						= "/registry/products/infrastructure/login/ldap/";

	public static final String	VIRTUALIZATION				= "/registry/products/infrastructure/virtualization/settings/";

	public static final String  STS                         = "/registry/products/infrastructure/sts/";

	/**
	 * Connection pool paths live outside products, directly under the root.
	 */
	public static final String	JDBC						= "/registry/connection-pools/jdbc/";
	public static final String	POOLS						= "/registry/connection-pools/jdbc/pools/";

}
