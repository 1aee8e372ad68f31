/*
 * Wraps one pending action item as a dashboard row. The constructor passes the item's display
 * proxy, proxy id, the ACTION_ITEM detail type and a composed key to the base class. The
 * overridden load methods then give a criticality from the item's database instance, a fixed
 * ACTION_ITEM_PENDING problem and a technology-based category. getParameters adds the item's
 * display values on top of the base parameters, rendered in the row's language and for the stored
 * user.
 */
package com.sydalia.infra.dashboard.core.actionitem;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.dashboard.core.DashboardDetailType;
import com.sydalia.infra.dashboard.core.DashboardItemBase;
import com.sydalia.infra.dashboard.core.DashboardProblem;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.sitemap.core.Criticality;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;

/**
 * 
 * Action item in Dashboard calculations
 *
 */

public class DashboardItemActionItem extends DashboardItemBase
{
   /**
    * Names of the parameters that getParameters adds. The database id is set under the literal
    * "dbID" rather than through a constant.
    */
   public static final String TIME          = "time";
   public static final String ORIGIN        = "origin";
   public static final String SERVER_NAME   = "serverName";
   public static final String INSTANCE_NAME = "instanceName";
   public static final String RESOURCE_ID   = "resourceID";
   public static final String TEXT          = "text";
   public static final String STATUS        = "status";
   public static final String ERROR         = "errorMsg";

   private ActionItem             m_item;
   private UserPermissionsManager m_user;

   public DashboardItemActionItem(UiLanguage language, ActionItem item, UserPermissionsManager user) throws PssInternalException
   {
      // getKey is static because it has to run before the fields are assigned, inside the super
      // call.
      super(language, item.getDisplayProxy(), item.getProxyId(), DashboardDetailType.ACTION_ITEM, getKey(item));
      m_item = item;
      m_user = user;
   }

   /**
    * Joins server, instance, technology code and resource code with underscores. For example,
    * server "s1", instance "i1", technology T and resource R give "s1_i1_T_R". Two items that
    * share all four parts get the same key.
    */
   private static String getKey(ActionItem item) throws PssInternalException
   {
      return item.getDisplayServer() + "_" + item.getDisplayInstance() + "_" + item.getTechnologyCode() + "_" + item.getResource().getCode();
   }

   @Override
   public Parameters getParameters(Object configuration) throws PssInternalException
   {
      // Starts from the base class parameters, so a key set both there and here ends up with the
      // value set here.
      Parameters parameters = super.getParameters(configuration);
      parameters.setParameter(RESOURCE_ID, m_item.getResource().getCode());
      parameters.setParameter("dbID", m_item.getId());
      parameters.setParameter(INSTANCE_NAME, m_item.getDisplayInstance());
      parameters.setParameter(SERVER_NAME, m_item.getDisplayServer());
      // The HTML depends on the user as well as the language, which is why the constructor keeps
      // the user.
      parameters.setParameter(TEXT, m_item.getHtml(getLanguage(), m_user));
      parameters.setParameter(STATUS, m_item.getDisplayStatus(getLanguage()));
      parameters.setParameter(ERROR, m_item.getDisplayError(getLanguage()));
      parameters.setParameter(ORIGIN, m_item.getDisplayOrigin(getLanguage()));
      parameters.setParameter(TIME, m_item.getDisplayTime());
      return parameters;
   }

   @Override
   protected Criticality loadCriticality() throws PssInternalException
   {
      // An item with no database instance stays at MEDIUM. Otherwise the instance's stored
      // criticality is converted through Criticality.produce.
      Criticality criticality = Criticality.MEDIUM;
      if (m_item.getDbInstance() != null)
         criticality = Criticality.produce(m_item.getDbInstance().getCriticality());
      return criticality;
   }

   @Override
   protected DashboardProblem loadProblem() throws PssInternalException
   {
      return DashboardProblem.ACTION_ITEM_PENDING;
   }

   @Override
   protected String loadCategory() throws PssInternalException
   {
      TechnologyCode technologyCode = m_item.getTechnologyCode();
      String technologyName;
      // With no technology code, message 17980 stands in for the technology name.
      if (technologyCode == null)
         technologyName = new UiMessage(17980).getText(getLanguage(), false);
      else
         technologyName = technologyCode.getResourceText(getLanguage());
      // The category is "<technology> - <message 17985>", so all action items of one technology
      // fall into the same category.
      return technologyName + " - " + new UiMessage(17985, "Action Items").getText(getLanguage(), false);
   }

   @Override
   protected String getItemDescription() throws PssInternalException
   {
      // Message 17994 gets the item's display server as its "server" parameter.
      UiMessage message = new UiMessage(17994, "item description");
      message.setParameter("server", m_item.getDisplayServer());
      return message.getText(getLanguage(), false);
   }

}
