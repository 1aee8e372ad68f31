/*
 * For a proxy whose focal product is installed, sends cache alias updates for the FP entries of
 * the PW and Insight product codes under that proxy's path. Nothing is sent when the product is
 * not installed.
 */
package com.sydalia.infra.sts.core;

import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sts.StsLogger;

public class StsUpdatePullTasks
{
	public void update(int proxyId) throws PssInternalException
	{
		// The proxy is looked up by id, and its record is used only for the install check.
		DbProxy dbProxy = DbProxy.loadById(proxyId, true);

		if (RegisteredProductPw.TYPE_FOCAL.isInstalled(dbProxy))
		{
			StsLogger.getLoader().finer("1001346", "Updating task pools", null);

			CacheUpdate.updateAlias("/proxy/" + proxyId + "/product_n_code/" + RegisteredProductPw.PRODUCT_CODE.getCode() + "/FP");

			CacheUpdate.updateAlias("/proxy/" + proxyId + "/product_n_code/" + RegisteredProductInsight.PRODUCT_CODE.getCode() + "/FP");
		}
	}
}
