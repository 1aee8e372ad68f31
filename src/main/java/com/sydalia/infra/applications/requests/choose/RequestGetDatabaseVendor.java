/*
 * Tells which database vendors may be chosen for an application type by returning a db-vendors
 * element that holds an enabled flag and the vendor names. The choice is open when any tier of the
 * type has no technology code. In that case the vendors supported by the installed federation
 * databases are listed; otherwise only the vendors fixed by the type's own tiers are listed.
 */
package com.sydalia.infra.applications.requests.choose;

import com.sydalia.infra.applications.core.FederationDbms;
import com.sydalia.infra.applications.types.DatabaseVendorFactory;
import com.sydalia.infra.db.DbApplicationApptier;
import com.sydalia.infra.db.DbApplicationType;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetDatabaseVendor implements InterfaceRequestXml
  {
  public static final String REQUEST_CODE = "get-database-vendor";

  public InputStream getReturnedStream() throws Throwable
    {
    return null;
    }

  public void doWork(Element request, Element response) throws Throwable
    {
    String applicationType = XmlUtility.getChildTextMandatory(request, "application-type");
    DbApplicationType dbApplicationType = DbApplicationType.loadByName(applicationType, true);

    Element result = getVendorsAndEnable(dbApplicationType);
    
    response.addContent(result);
    }

  private Element getVendorsAndEnable(DbApplicationType dbApplicationType) throws PssInternalException
    {    
    Element result = new Element("db-vendors");
    // enabled is written as "true" or "false", and it also decides which of the two listings
    // follows.
    boolean enableVendor = isEnabled(dbApplicationType);
    result.addContent(new Element("enabled").setText(String.valueOf(enableVendor)));

    if (enableVendor)
      getVendors(result);
    else
      getSpecificVendorIfExists(result, dbApplicationType);

    return result;
    }

  private void getSpecificVendorIfExists(Element result, DbApplicationType dbApplicationType) throws PssInternalException
    {
    // Reached only when isEnabled found no tier without a code, so each getTechnologyCode here is
    // non-null.
    for (DbApplicationApptier dbApplicationApptier : dbApplicationType.getApplicationApptiers())
      {
      // Codes that support both Oracle and SQL Server are skipped, as are codes missing from the
      // vendor factory's list. Each remaining tier adds its resource text, so two tiers with the
      // same code give two entries.
      if (dbApplicationApptier.getTechnologyCode().isSupportForPwOracle() && dbApplicationApptier.getTechnologyCode().isSupportForPwSqlServer())
        continue;
      if (!(new DatabaseVendorFactory().getDatabaseVendors().contains(dbApplicationApptier.getTechnologyCode())))
        continue;
      
      String vendor = dbApplicationApptier.getTechnologyCode().getResourceText();
      addDbVendor(result, vendor);
      }
    }

  private void addDbVendor(Element result, String vendor) throws PssInternalException
    {
    result.addContent(new Element("db-vendor").setText(vendor));
    }

  private void getVendors(Element result) throws PssInternalException
    {
    FederationDbms dbms = new FederationDbms();
    for (TechnologyCode technology : new DatabaseVendorFactory().getDatabaseVendors())
      {
      // SQL Server support is checked first, and the continue stops a second entry for the same
      // vendor when both kinds of database exist.
      if (dbms.isSqlBasedExist() && technology.isSupportForPwSqlServer())
        {
        result.addContent(new Element("db-vendor").setText(technology.getResourceText()));
        continue;
        }
      if (dbms.isOracleBasedExist() && technology.isSupportForPwOracle())
        {
        result.addContent(new Element("db-vendor").setText(technology.getResourceText()));
        }
      }
    }

  private boolean isEnabled(DbApplicationType dbApplicationType) throws PssInternalException
    {
    for (DbApplicationApptier dbApplicationApptier : dbApplicationType.getApplicationApptiers())
      {
      // A single tier with no technology code is enough to let the user pick a vendor.
      if (dbApplicationApptier.getTechnologyCode() == null)
        return true;
      }

    return false;
    }
  }
