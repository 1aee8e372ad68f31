/*
 * Builds the dashboard rows for pending action items. The calculation's pending items are narrowed
 * to the user, then to the proxy and environment when those are set. Each remaining item becomes a
 * DashboardItemActionItem that shares the calculation's language and user.
 */
package com.sydalia.infra.dashboard.core.actionitem;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.dashboard.core.DashboardCalculation;
import com.sydalia.infra.dashboard.core.DashboardFactoryBase;
import com.sydalia.infra.dashboard.core.DashboardItemBase;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class DashboardFactoryActionItems implements DashboardFactoryBase
{

   @Override
   public LinkedList<DashboardItemBase> produce(DashboardCalculation data) throws PssInternalException
   {
      ActionItems items = data.getPendingItems().filterByUser(data.getUser());
      if (data.getProxy() != null)
         items = items.filterByProxy(data.getProxy());
      if (data.getEnvironment() != null)
         items = items.filterByEnvironment(data.getEnvironment());
      // Blocking items are dropped here. DashboardFactoryAgents hands them to each agent row
      // instead, where they show up as AGENT_BLOCKING_ACTION_ITEM.
      items = items.filterByBlocking(false);
      LinkedList<DashboardItemBase> result = new LinkedList<DashboardItemBase>();
      for (ActionItem item : items.getItems())
      {
         result.add(new DashboardItemActionItem(data.getLanguage(), item, data.getUser()));
      }
      return result;
   }

}
