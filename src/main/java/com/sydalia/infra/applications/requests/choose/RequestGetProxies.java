/*
 * Answers the get-proxies request with the aliases of the database proxies that suit a requested
 * database vendor. doWork loads every proxy and passes each one, with the vendor text, to
 * isRequired. It writes one proxy-alias element for each proxy that is kept, all inside a single
 * proxies element. isRequired compares the proxy's registry dbms value with what the vendor's
 * technology supports.
 */
package com.sydalia.infra.applications.requests.choose;

import com.sydalia.infra.applications.types.DatabaseVendorFactory;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.technology.AvailableTechnologies;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.pw.setup.components.types.dbtype.DbType;
import com.sydalia.pw.setup.components.types.dbtype.DbTypeOracle;
import com.sydalia.pw.setup.components.types.dbtype.DbTypeSqlServer;
import com.sydalia.pw.setup.components.types.dbtype.FactoryDbType;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetProxies implements InterfaceRequestXml
{
    public static final String REQUEST_CODE = "get-proxies";
    public static final String PROXY_ALIAS = "proxy-alias";

    @Override
    public InputStream getReturnedStream() throws Throwable
    {
        return null;
    }

    @Override
    public void doWork(Element request, Element response) throws Throwable
    {
        // JDOM's getChildText gives null when the db-vendor child is absent, and isRequired treats
        // that as no filter.
        String vendor = request.getChildText("db-vendor");
        Element result = new Element("proxies");
        for (DbProxy dbProxy : DbProxies.loadAll(true))
        {
            if (!isRequired(dbProxy, vendor))
            {
                continue;
            }
            Element proxy = new Element(PROXY_ALIAS).setText(dbProxy.getAlias());
            result.addContent(proxy);
        }
        response.addContent(result);
    }

    private boolean isRequired(DbProxy dbProxy, String vendor) throws PssInternalException
    {
 		// In show-all mode the vendor filter is skipped, so every loaded proxy is listed.
 		if (AvailableTechnologies.isShowAll())
		{
			return true;
		}
		if (vendor == null)
		{
			return true;
		}
		// Example: a proxy whose dbms value maps to an Oracle type is kept only if the vendor's
		// technology reports PW Oracle support; a SQL Server proxy needs PW SQL Server support
		// instead.
		String dbms = QuickRegistry.getValue("/registry/products/pw/focalpoint/database/dbms", dbProxy);
		DbType dbType = new FactoryDbType().getByName(dbms);
		if (dbType instanceof DbTypeOracle)
		{
			TechnologyCode technology = new DatabaseVendorFactory().getByName(vendor);
			if (technology.isSupportForPwOracle())
			{
				return true;
			}
		}
		if (dbType instanceof DbTypeSqlServer)
		{
			TechnologyCode technology = new DatabaseVendorFactory().getByName(vendor);
			if (technology.isSupportForPwSqlServer())
			{
				return true;
			}
		}
		// Any other database type, or a type the vendor does not support, leaves the proxy out.
		return false;
	}
}
