/*
 * Produces one recommendation dashboard item per install recommendation, picking the source set
 * from the scope of the calculation and keeping only what the requesting user may see.
 */
package com.sydalia.infra.dashboard.core.recommend;

import com.sydalia.infra.applications.core.install.InstallRecommend;
import com.sydalia.infra.applications.core.install.InstallRecommends;
import com.sydalia.infra.dashboard.core.DashboardCalculation;
import com.sydalia.infra.dashboard.core.DashboardFactoryBase;
import com.sydalia.infra.dashboard.core.DashboardItemBase;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class DashboardFactoryRecommends implements DashboardFactoryBase
{
  @Override
  public LinkedList<DashboardItemBase> produce(DashboardCalculation data) throws PssInternalException
  {
    LinkedList<DashboardItemBase> items = new LinkedList<>();

    InstallRecommends filtered;
    // The environment wins over the proxy: with an environment the proxy is ignored, and with
    // neither set every recommendation is loaded.
    if (data.getEnvironment() != null)
      filtered = InstallRecommends.loadByApplication(data.getEnvironment());
    else if (data.getProxy() == null)
      filtered = InstallRecommends.loadAll();
    else
      filtered = InstallRecommends.loadByProxy(data.getProxy());

    // The user filter applies to whichever of the three sets was loaded.
    filtered = filtered.filterByUser(data.getUser());

    for (InstallRecommend recomm : filtered)
      items.add(new DashboardItemRecommendation(data.getLanguage(), recomm));

    return items;
  }

}
