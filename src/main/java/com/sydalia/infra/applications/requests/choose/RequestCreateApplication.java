/*
 * Handles a create-or-rename request for an application on the main server. It may delete and
 * recreate the environment, renames it when the requested name differs, syncs it to its proxy, and
 * returns the application details as XML. createIfRequired must run before renameIfRequired
 * because the rename works on the environment it returns. When delete-and-create is false, that is
 * the environment loaded by application-id.
 */
package com.sydalia.infra.applications.requests.choose;

import com.sydalia.infra.applications.core.ApplicationCreator;
import com.sydalia.infra.applications.core.ApplicationDetails;
import com.sydalia.infra.applications.requests.RequestHelper;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.security.core.Auditing;
import com.sydalia.infra.setup.core.entities.EntityApplication;
import com.sydalia.infra.tree.core.TreeNodeRoot;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.main.MainInformation;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestCreateApplication implements InterfaceRequestXml
  {
  public static final String REQUEST_CODE = "create-environment";
  public static final String MUST_BE_EMPTY = "must-be-empty";
  public static final String DELETE_AND_CREATE = "delete-and-create";

  public InputStream getReturnedStream() throws Throwable
    {
    return null;
    }

  public void doWork(Element request, Element response) throws Throwable
    {
    // run on main
    MainInformation.verifyMainServer();

    String applicationName = XmlUtility.getChildTextMandatory(request, "application-name");
    int userId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");
    UiLanguage language = new UiLanguage(request);
    
    DbEnvironment dbEnvironment = createIfRequired(request, applicationName, userId);
    renameIfRequired(dbEnvironment, applicationName, userId);
    
    // sync env
    SyncProxy.syncToProxyStandard(dbEnvironment.getProxy().getId());

    // This honours the request's own refresh flag; when createIfRequired recreated the
    // environment, a fresh root was already built and stored in the session.
    TreeNodeRoot nodeRoot = RequestHelper.getTreeNodeRoot(request);
    ApplicationDetails details = new ApplicationDetails(dbEnvironment, true, nodeRoot, userId,language);

    Element detailsXml = details.toXml();

    response.addContent(detailsXml);
    }

  private void renameIfRequired(DbEnvironment dbEnvironment, String applicationName, int userId) throws PssInternalException
    {
    // rename env
    if (dbEnvironment.getName().equals(applicationName))
      return;
    
    // Another environment that already uses the target name blocks the rename.
    if (DbEnvironment.loadByName(applicationName, false) != null)
      throw ApplicationCreator.getAlreadyExistError(applicationName);
    
    Auditing.log(userId, "renaming application " + dbEnvironment.getName() + " to " + applicationName);
    
    dbEnvironment.setName(applicationName);
    dbEnvironment.update();
    
    // sync env
    boolean fromBackup = false;
    boolean canCrush = false;
    // Syncs main to proxy in this JVM, not from backup and without allowing a crush.
    SyncProxy.syncMainToProxyOnMainJvm(dbEnvironment.getProxy().getId(), fromBackup, canCrush);
    }

  private DbEnvironment createIfRequired(Element request, String applicationName, int userId) throws PssInternalException
    {
    // create env
    int applicationId = XmlUtility.getChildTextMandatoryAsInt(request, "application-id");
    String applicationType = XmlUtility.getChildTextMandatory(request, "application-type");
    String applicationDbVendor = request.getChildText("db-vendor");
    String proxyAlias = XmlUtility.getChildTextMandatory(request, "proxy-alias");
    boolean mustBeEmpty = XmlUtility.getChildTextMandatoryAsBoolean(request, MUST_BE_EMPTY);
    boolean deleteAndCreate = XmlUtility.getChildTextMandatoryAsBoolean(request, DELETE_AND_CREATE);
    // create application
    ApplicationCreator environmentCreator = new ApplicationCreator(applicationName, applicationType, applicationDbVendor, proxyAlias);

    DbEnvironment dbEnvironment = DbEnvironment.loadById(applicationId, false);

    // Without delete-and-create, the environment is returned exactly as loaded by id, and nothing
    // is created.
    if (deleteAndCreate)
      {
      if (dbEnvironment != null)
        {
        // Only an environment with no instances may be removed; otherwise the request fails before
        // anything is deleted.
        if (dbEnvironment.getInstances(true).size() > 0)
          throw new InfraException(null, "environment already has instances");
        EntityApplication entityApplication = new EntityApplication(dbEnvironment);
        // Removes the existing environment together with its dependent entities before the creator
        // builds a new one under the requested name.
        entityApplication.removeCascade();
        }

      Auditing.log(userId, "creating application " + applicationName);
      dbEnvironment = environmentCreator.create(mustBeEmpty);
      // Builds the tree root again and stores it in the session so that it reflects the new
      // environment; the returned root is not kept here.
      RequestHelper.getTreeNodeRoot(request, true);
      }
    return dbEnvironment;
    }
  }
