/*
 * Presents one install recommendation as a dashboard item of type RECOMMEND, taking the proxy
 * alias and id from the recommendation and building the item key from its key. Criticality is
 * fixed, while problem, category and extra parameters come from the recommendation's parameters in
 * the item's language.
 */
package com.sydalia.infra.dashboard.core.recommend;

import com.sydalia.infra.applications.core.install.InstallRecommend;
import com.sydalia.infra.dashboard.core.DashboardDetailType;
import com.sydalia.infra.dashboard.core.DashboardItemBase;
import com.sydalia.infra.dashboard.core.DashboardProblem;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.sitemap.core.Criticality;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;

public class DashboardItemRecommendation extends DashboardItemBase
{
  private InstallRecommend m_recommend;

  public DashboardItemRecommendation(UiLanguage language, InstallRecommend recomm) throws PssInternalException
  {
    // getKey must be static because it runs inside the arguments to the super call, before the
    // instance exists.
    super(language, recomm.getProxy().getAlias(), recomm.getProxy().getId(), DashboardDetailType.RECOMMEND, getKey(recomm));
    m_recommend = recomm;
  }

  private static String getKey(InstallRecommend recomm) throws PssInternalException
  {
    // Spaces become underscores, so a key such as "disk check" becomes "disk_check".
    return new EnhancedString(recomm.getKey()).replaceAll(" ", "_");
  }

  @Override
  public Parameters getParameters(Object outboundWriter) throws PssInternalException
  {
    Parameters ret = super.getParameters(outboundWriter);
    // The recommendation's parameters are added on top of those the base class builds.
    ret.setParameters(m_recommend.getParameters(getLanguage()));
    return ret;
  }

  @Override
  protected Criticality loadCriticality() throws PssInternalException
  {
    // Every recommendation is reported at LOW criticality whatever its content.
    return Criticality.LOW;
  }

  @Override
  protected DashboardProblem loadProblem() throws PssInternalException
  {
    Parameters pars = m_recommend.getParameters(getLanguage());
    // The problem text is the SOURCE_DESCRIPTION parameter of the recommendation.
    String what = pars.getParameterValue("SOURCE_DESCRIPTION", true);
    return new DashboardProblem(what);

  }

  @Override
  protected String loadCategory() throws PssInternalException
  {
    // Message 17990 gets the technology name filled in, so items are grouped into one category per
    // technology.
    UiMessage msg = new UiMessage(17990, "recommendations");
    Parameters pars = m_recommend.getParameters(getLanguage());
    String what = pars.getParameterValue("TECHNOLOGY_NAME", true);
    msg.setParameter("technology", what);
    return msg.getText(getLanguage(), false);
  }

  @Override
  protected String getItemDescription() throws PssInternalException
  {
    return m_recommend.getDescription(getLanguage());
  }

}
