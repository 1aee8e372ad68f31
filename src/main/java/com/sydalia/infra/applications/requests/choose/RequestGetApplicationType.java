/*
 * Returns the details for a chosen application type. When use-existing-environment is true, they
 * come from the environment loaded by application-id. Otherwise they come from the named
 * application type, together with the optional database vendor. When no existing environment is
 * reused, an environment that already carries the application name is first passed to the instance
 * check.
 */
package com.sydalia.infra.applications.requests.choose;

import com.sydalia.infra.applications.core.ApplicationCreator;
import com.sydalia.infra.applications.core.ApplicationDetails;
import com.sydalia.infra.applications.requests.RequestHelper;
import com.sydalia.infra.db.DbApplicationType;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetApplicationType implements InterfaceRequestXml
  {
  public static final String REQUEST_CODE = "get-application-type";

  public InputStream getReturnedStream() throws Throwable
    {
    return null;
    }

  public void doWork(Element request, Element response) throws Throwable
    {
    int userId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");

    String dbVendor = request.getChildText("db-vendor");
    String applicationType = XmlUtility.getChildTextMandatory(request, "application-type");
    String applicationName = XmlUtility.getChildTextMandatory(request, "application-name");
    boolean useExistingEnvironment = XmlUtility.getChildTextMandatoryAsBoolean(request,  "use-existing-environment");
    UiLanguage language = new UiLanguage(request);
    
    DbEnvironment dbEnvironment;
    if (useExistingEnvironment)
      {
      int applicationId = XmlUtility.getChildTextMandatoryAsInt(request, "application-id");
      dbEnvironment = DbEnvironment.loadById(applicationId, true);
      }
    else
      dbEnvironment = DbEnvironment.loadByName(applicationName, useExistingEnvironment);
    
    if (dbEnvironment != null && ! useExistingEnvironment)
      ApplicationCreator.isInstancesExistForEnvironment(dbEnvironment, true);

    ApplicationDetails details;
    if (useExistingEnvironment)
      {      
      details = new ApplicationDetails(dbEnvironment, true, RequestHelper.getTreeNodeRoot(request), userId, language);
      }
    else
      {                
      DbApplicationType dbApplicationType = DbApplicationType.loadByName(applicationType, true);
      // db-vendor is optional and is passed on as null when it is absent.
      details = new ApplicationDetails(dbApplicationType, dbVendor, userId, language);
      }
    response.addContent(details.toXml());
    }
  }
