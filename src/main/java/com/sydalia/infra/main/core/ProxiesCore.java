package com.sydalia.infra.main.core;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.ui.UiLanguage;

/**
 * 
 * Handle proxies request
 * 
 */
public class ProxiesCore
{

	/**
	 * Holds the key name "IS_PRIMARY_PROXY"; the value is the key text itself.
	 */
	public static final String IS_PRIMARY_PROXY = "IS_PRIMARY_PROXY";

	/**
	 * The user whose permissions are checked
	 * 
	 */
	private int m_userId;

	/**
	 * The language to work with
	 * 
	 */
	private UiLanguage m_language;

	/**
	 * A specific product code (such as IS IM etc) we want to get the nodes for.
	 * 
	 */
	private ProductCode m_productCode;

	/**
	 * Constructor with a product code filter.
	 * 
	 * @param userId
	 * @param language
	 * @param productCode - The product code we want to get the nodes for (may be null for all).
	 */
	public ProxiesCore( int userId, UiLanguage language, ProductCode productCode )
	{
		// The product code may be null, meaning all products; the one-argument constructor leaves
		// both product code and language null.
		this( userId );
		m_productCode = productCode;
		m_language = language;
	}

	/**
	 * Constructor.
	 * 
	 * @param userId 
	 */
	public ProxiesCore( int userId )
	{
		m_userId = userId;
	}

	/**
	 * Return the loaded proxies the user has permissions for
	 * 
	 * @return
	 * @throws PssInternalException
	 */
	public DbProxies getProxies() throws PssInternalException
	{
		// The list may include the "ALL" entry with id -1, which is then checked with the
		// any-resource permission.
		DbProxies allProxies = loadProxies();
		DbProxies proxiesAfterPermissionsCheck = new DbProxies();

		for ( DbProxy dbProxy : allProxies )
		{
			boolean shouldAddToProxyList = checkProxyPermissions( dbProxy.getId() );

			if ( shouldAddToProxyList )
			{
				proxiesAfterPermissionsCheck.add( dbProxy );
			}
		}
		return proxiesAfterPermissionsCheck;
	}

	/**
	 * Return proxies for which the user has the 'view' permission on any resource
	 * 
	 * @return
	 * @throws PssInternalException
	 */
	public DbProxies getViewAnyResourceProxies() throws PssInternalException
	{
		DbProxies allProxies = loadProxies();
		DbProxies proxiesAfterPermissionsCheck = new DbProxies();

		for ( DbProxy dbProxy : allProxies )
		{
			// The user is reloaded on every iteration; the result is the same for each proxy.
			User user = User.loadById( getUserId() );

			// Id -1 is the "ALL" entry added by loadProxies, so it needs permission on any
			// resource rather than on one proxy.
			if ( dbProxy.getId() != -1 )
			{
				if ( user.hasPermissionOnAnyResourceSpecificProxy( UserPermissionsManager.ADMINISTRATE_VIEW, dbProxy.getId() ) )
				{
					proxiesAfterPermissionsCheck.add( dbProxy );
				}
			}
			else
			{
				if ( user.hasPermissionOnAnyResource( UserPermissionsManager.ADMINISTRATE_VIEW ) )
				{
					proxiesAfterPermissionsCheck.add( dbProxy );
				}
			}
		}
		return proxiesAfterPermissionsCheck;
	}

	/**
	 * Method for user to get only proxies s.t. the user has view permissions for.
	 * 
	 * @return
	 * @throws PssInternalException
	 */
	public DbProxies getViewProxies() throws PssInternalException
	{
		return getProxies( UserPermissionsManager.ADMINISTRATE_VIEW );
	}

	/**
	 * Method for user to get only proxies s.t. the user has execute permissions for.
	 * 
	 * @return
	 * @throws PssInternalException
	 */
	public DbProxies getExecuteProxies() throws PssInternalException
	{
		return getProxies( UserPermissionsManager.ADMINISTRATE_EXECUTE );
	}

	/**
	 * Generic method for user to get only proxies s.t. the user has the given permission for.
	 * 
	 * @return
	 * @throws PssInternalException
	 */
	public DbProxies getProxies( Permission permission ) throws PssInternalException
	{
		// Unlike loadProxies, this ignores the product code filter and never adds an "ALL" entry.
		DbProxies allProxies = DbProxies.loadAll( true );
		DbProxies proxiesAfterPermissionsCheck = new DbProxies();
		User user = User.loadById( getUserId() );

		for ( DbProxy dbProxy : allProxies )
		{
			boolean shouldAddToProxyList = user.hasPermissionOnI3TechnologySpecificProxy( permission, dbProxy.getId() );

			if ( shouldAddToProxyList )
			{
				proxiesAfterPermissionsCheck.add( dbProxy );
			}
		}
		return proxiesAfterPermissionsCheck;
	}

	/**
	 * @return A DB proxies with an ALL option if more than one proxy is returned, otherwise, no ALL.
	 * @throws PssInternalException
	 */
	protected DbProxies loadProxies() throws PssInternalException
	{
		DbProxies proxies;

		if ( m_productCode != null )
		{
			proxies = DbProxies.loadByProduct( m_productCode, true );
		}
		else
		{
			proxies = DbProxies.loadAll( true );

		}
		// With 2 proxies the result holds 3 entries, the last being "ALL" with id -1; with 0 or 1
		// proxy nothing is added.
		if ( proxies.size() > 1 )
		{
			// "ALL" only makes sense with more than one proxy
			DbProxy proxyAll = new DbProxy( -1, false );
			proxyAll.setDummyObject( true );
			// Uses the language given to the constructor; with the one-argument constructor it is
			// null.
			proxyAll.setAlias( Code.ALL.getResourceText( getLanguage() ) );
			proxyAll.setFullName( Code.ALL.getResourceText( getLanguage() ) );
			proxyAll.setUrl( "" );
			proxies.add( proxyAll );
		}
		return proxies;
	}

	/**
	 * Check user permissions for proxy
	 * 
	 * @param proxyId
	 * @return
	 * @throws PssInternalException
	 */
	protected boolean checkProxyPermissions( int proxyId ) throws PssInternalException
	{
		boolean hasPermissions = false;
		User user = User.loadById( getUserId() );

		if ( proxyId != -1 )
		{
			hasPermissions = user.hasPermissionOnAnyResourceSpecificProxy( UserPermissionsManager.ADMINISTRATE_VIEW, proxyId );
		}
		else
		{
			// The "ALL" entry requires execute permission on any resource, while a specific proxy
			// needs only view permission.
			hasPermissions = user.hasPermissionOnAnyResource( UserPermissionsManager.ADMINISTRATE_EXECUTE );

		}
		return hasPermissions;
	}

	/**
	 * The user ID
	 * 
	 * @return
	 */
	protected int getUserId()
	{
		return m_userId;
	}

	/**
	 * The language to work with
	 * 
	 * @return
	 */
	public UiLanguage getLanguage()
	{
		return m_language;
	}

	/**
	 * Returns T for primary installation
	 * 
	 * @return
	 * @throws PssInternalException
	 */
	public static String isPrimary( DbProxy proxy ) throws PssInternalException
	{
		// Compares against the proxy of the registered main infrastructure; "T" for that one, "F"
		// for all others.
		if ( proxy.getId() == RegisteredProductInfrastructure.TYPE_MAIN.getProxy().getId() )
		{
			return "T";
		}
		else
		{
			return "F";
		}
	}

}
