/*
 * Marks an install recommendation as ignored, together with every recommendation that
 * getAllSimilar returns for it. The recommendation id comes from the request, and each similar
 * recommendation gets its ignore flag set and is saved through its own update call. Nothing is
 * written to the response.
 */
package com.sydalia.infra.applications.requests.install;

import com.sydalia.infra.db.DbInstallRecommend;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestSetRecommendIgnore implements InterfaceRequestXml
{
	public static final String REQUEST_CODE = "set-recommend-ignore";

	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}

	public void doWork(Element request, Element response) throws Throwable
	{
		int recommendId = XmlUtility.getChildTextAsInteger(request, "recommend-id");

		DbInstallRecommend myRecommend = DbInstallRecommend.loadById(recommendId, true);

		// Each record is persisted separately, so the flag must be set before update is called for
		// it.
		for (DbInstallRecommend similarRecommend : myRecommend.getAllSimilar())
		{
			similarRecommend.setIgnore(true);
			similarRecommend.update();
		}

	}

}
