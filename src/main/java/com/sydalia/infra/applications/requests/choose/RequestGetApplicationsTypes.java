/*
 * Lists application types as details XML in name order. It drops any type whose technologies the
 * installed federation databases can't support and always appends the "New" type last. Every type
 * is described with no database vendor.
 */
package com.sydalia.infra.applications.requests.choose;

import com.sydalia.infra.applications.core.ApplicationDetails;
import com.sydalia.infra.applications.core.FederationDbms;
import com.sydalia.infra.db.DbApplicationApptier;
import com.sydalia.infra.db.DbApplicationType;
import com.sydalia.infra.db.DbApplicationTypes;
import com.sydalia.infra.setup.core.types.technology.AvailableTechnologies;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetApplicationsTypes implements InterfaceRequestXml
  {
  public static final String REQUEST_CODE = "get-applications-types";

  public InputStream getReturnedStream() throws Throwable
    {
    return null;
    }

  public void doWork(Element request, Element response) throws Throwable
    {
    int userId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");
    UiLanguage language = new UiLanguage(request);
    FederationDbms dbms = new FederationDbms();
    Element applications = new Element("applications");
    for(DbApplicationType  dbApplicationType : DbApplicationTypes.loadAllSortedByName())
      {
      // "New" is skipped in the loop so that it appears exactly once, at the end, whatever its
      // sort position.
      if( dbApplicationType.getName().equals("New"))
        continue;
      
      if( !isShow(dbApplicationType, dbms))
        continue;
    
      addApplication(applications, dbApplicationType,userId,language);
      }
    // The "New" type is loaded as mandatory and added without going through the isShow filter.
    DbApplicationType userDefined = DbApplicationType.loadByName("New", true);  
    addApplication(applications, userDefined, userId, language);
    
    response.addContent(applications);
    }

  /**
   * A type is shown when all technologies are shown, when all database types are installed, or
   * when every tier with a technology code supports the present database. That is Oracle if an
   * Oracle-based one exists, otherwise SQL Server. Example: with only SQL Server present, one tier
   * whose code lacks SQL Server support hides the whole type.
   */
  private boolean isShow(DbApplicationType dbApplicationType, FederationDbms dbms) throws PssInternalException
    {
    
    if (AvailableTechnologies.isShowAll())
      return true;

    if (dbms.isAllTypesInstalled())
      return true;

    for (DbApplicationApptier dbApplicationApptier : dbApplicationType.getApplicationApptiers())
      {
      TechnologyCode technologyCode = dbApplicationApptier.getTechnologyCode();
      // A tier with no technology code places no restriction on the type.
      if (technologyCode == null)
        continue;
      if (dbms.isOracleBasedExist())
        {
        if (!technologyCode.isSupportForPwOracle())
          return false;
        }
      else
        {
        if (!technologyCode.isSupportForPwSqlServer())
          return false;
        }
      }

    return true;
    }

  private void addApplication(Element applications, DbApplicationType dbApplicationType,
      int userId, UiLanguage language) throws PssInternalException
    {    
    ApplicationDetails details = new ApplicationDetails(dbApplicationType, null, userId, language);
    applications.addContent(details.toXml());
    }
  
  }
