/*
 * Static helpers that read common fields from a request element and turn them into loaded objects:
 * the environment by name, an app tier inside that environment, the tree root, an SLA type, the UI
 * language, and a technology permission check. Most of them read mandatory children, so a missing
 * element fails in the XmlUtility call before any load is tried. getApptier resolves the
 * environment first, and getTreeNodeRoot either builds a new root and stores it in the session or
 * loads one from the request.
 */
package com.sydalia.infra.applications.requests;

import com.sydalia.infra.applications.core.sla.SlaType;
import com.sydalia.infra.applications.core.sla.SlaTypes;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.tree.core.TreeNodeRoot;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class RequestHelper
  {
  public static final String TECHNOLOGY_CODE = "technology-code";
  public static final String APPTIER_NAME = "apptier-name";
  public static final String ENVIRONMENT_NAME = "environment-name";
  public static final String REFRESH = "refresh";
  public static final String IS_CLUSTER = "is-cluster";
  public static final String IS_EDIT = "is-edit";
  public static final String APPTIER_ID = "apptier-id";
  public static final String INSTANCE_ID = "instance-id";
  public static final String ENTITY_ID = "entity-id";
  public static final String OLD_APPTIER_ID = "old-apptier-id";
  public static final String NEW_APPTIER_ID = "new-apptier-id";
  public static final String APPLICATION_ID = "application-id";

  static public DbAppTier getApptier(Element request) throws PssInternalException
    {
    // Passes true as the mandatory flag to the two-argument lookup.
    return getApptier(request, true);
    }

  static public DbAppTier getApptier(Element request, boolean mandatory) throws PssInternalException
    {
    // The environment is resolved before the tier name is read, so a missing environment-name
    // fails first, and the tier name is looked up only within that environment.
    DbEnvironment dbEnvironment = getEnvironment(request);
    String apptierName = XmlUtility.getChildTextMandatory(request, APPTIER_NAME);
    return DbAppTier.loadByEnvironmentAndName(dbEnvironment, apptierName, mandatory);
    }

  static public boolean isCluster(Element request) throws PssInternalException
    {
    return XmlUtility.getChildTextMandatoryAsBoolean(request, IS_CLUSTER);
    }

  static public DbEnvironment getEnvironment(Element request) throws PssInternalException
    {
    String environmentName = XmlUtility.getChildTextMandatory(request, ENVIRONMENT_NAME);
    return DbEnvironment.loadByName(environmentName, true);
    }

  static public TreeNodeRoot getTreeNodeRoot(Element request) throws PssInternalException
    {
    // The refresh element is optional and defaults to false, so without it the root is loaded
    // rather than built.
    boolean isRefresh = XmlUtility.getChildTextAsBooleanWithDefault(request, REFRESH, false);
    return getTreeNodeRoot(request, isRefresh);
    }

  static public TreeNodeRoot getTreeNodeRoot(Element request, boolean isRefresh) throws PssInternalException
    {
    TreeNodeRoot root;
    if (isRefresh)
      {
      // On refresh a new root is built for the login user with ADMINISTRATE_VIEW and stored in the
      // request's session by its class.
      int userId = TreeNodeRoot.getLoginUserIdFromRequest(request);
      root = new TreeNodeRoot(userId, getLanguage(request), UserPermissionsManager.ADMINISTRATE_VIEW);
      GuiApi.getSession(request).setSessionObjectByClass(root);
      }
    else
      root = TreeNodeRoot.load(request);
    return root;
    }

  static public SlaType getSlaType(Element request) throws PssInternalException
    {
    int userId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");
    UiLanguage language = getLanguage(request);
    DbEnvironment dbEnvironment = getEnvironment(request);
    SlaTypes slaTypes = SlaTypes.load(language, dbEnvironment, userId);
    String type = XmlUtility.getChildTextMandatory(request, "SLA_NAME");
    // The SLA_NAME text is the key into the types loaded for this language, environment and user,
    // and the result of get is returned without a check.
    return slaTypes.get(type);
    }

  static public UiLanguage getLanguage(Element request) throws PssInternalException
    {
    return new UiLanguage(request);
    }

  static public void verifyPermissionI3Technology(Element request, Permission permission) throws PssInternalException
    {
    int userId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");
    UserPermissionsManager user = new UserPermissionsManager(userId);
    // Checks the single given permission against the technology resource type with the value "IN";
    // what happens on failure is left to verifyPermission.
    user.verifyPermission(UserPermissionsManager.RESOURCE_TYPE_TECHNOLOGY, "IN", new Permission[]{permission});
    }
  }
