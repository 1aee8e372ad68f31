/*
 * Recommendation whose reason, technology, server, instance and parameters all come from the
 * caller. The constructor records them unless the technology is VC and the source server, read
 * from "source-server-id", already has an instance of the VM technology. A skipped recommendation
 * leaves the source instance unset, so add does nothing.
 */
package com.sydalia.infra.setup.core.recommend;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

public class RecommendDynamic extends RecommendAbstract
{
   /**
    * Stored before the requirement check, so it is set even when the recommendation is skipped.
    */
   private int m_reason;

   public RecommendDynamic(
         int reason,
         DbInstance sourceInstance,
         TechnologyCode technology,
         String serverName,
         String instanceName,
         Parameters additionalParameters) throws PssInternalException
   {
      m_reason = reason;
      // Skipping here leaves setRecommendData uncalled, so the later add returns immediately.
      if (!isRequired(technology, additionalParameters)) return;

      setRecommendData(sourceInstance, technology, serverName, instanceName, additionalParameters);
   }

   private boolean isRequired(TechnologyCode technology, Parameters additionalParameters) throws PssInternalException
   {
      // special case 1: VC. No need if the server have VM
      if (!technology.equals(RegisteredProductInsight.TECHNOLOGY_VC)) return true;

      // "source-server-id" is read only for VC, so other technologies need not supply it.
      int sourceServerId = additionalParameters.getParameterValueAsInteger("source-server-id", true);
      DbServer sourceServer = DbServer.loadById(sourceServerId, true);
      // If the source server cannot be loaded, the VC recommendation is still made.
      if (sourceServer == null) return true;

      // If the source server has at least one VM-technology instance, the VC recommendation is
      // skipped.
      if (sourceServer.getInstances(true).filterByTechnology(RegisteredProductInsight.TECHNOLOGY_VM).size() > 0) return false;
      return true;
   }

   @Override
   protected int getReasonResource() throws PssInternalException
   {
      return m_reason;
   }
}
