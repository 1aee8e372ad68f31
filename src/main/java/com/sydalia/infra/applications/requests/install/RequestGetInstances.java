/*
 * Streams, for a tier being set up, the instances or clusters already attached to it, followed by
 * an optional recommend block. Without a tier only recommendations are printed, computed from the
 * mandatory technology-code and environment-name fields. Instances or clusters come from the
 * request's tree and are kept by matching their APPTIERS_IDS field to the tier id.
 */
package com.sydalia.infra.applications.requests.install;

import com.sydalia.infra.applications.core.install.InstallRecommends;
import com.sydalia.infra.applications.requests.RequestHelper;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbTechnology;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.tree.core.I3Clusters;
import com.sydalia.infra.tree.core.I3Instances;
import com.sydalia.infra.tree.core.TreeNodeRoot;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlStreamWriter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Element;

/**
 * get the instances for a possible tier
 * 
 */
public class RequestGetInstances implements InterfaceRequestStreaming {

	@SuppressWarnings("javadoc")
	public static final String REQUEST_CODE = "get-instances";

	@Override
	public InputStream getReturnedStream() throws Throwable {
		return null; // implement using method that get printer
	}

	@Override
	public void writeStreamingResult(Element request, PrintStream out) throws Throwable {

		// apptier may be null
		DbAppTier apptier = RequestHelper.getApptier(request, false);
		if (apptier != null) {
			printInstancesOrClusters(request, out, apptier);
		}

		// Called with a tier that may be null, so the recommend block always follows any instance
		// or cluster output.
		printRecommend(request, out, apptier);
	}

	/**
	 * Loads the technology and environment from their mandatory fields and asks InstallRecommends
	 * for entries, then wraps them in a recommend element. When there are none, nothing at all is
	 * written, not even an empty tag.
	 */
	private void printRecommend(Element request, PrintStream out, DbAppTier apptier) throws PssInternalException {
		String recommendTag = "recommend";

		String technologyCode = XmlUtility.getChildTextMandatory(request, "technology-code");
		String environmentName = XmlUtility.getChildTextMandatory(request, "environment-name");

		TechnologyCode tec = DbTechnology.loadByCode(technologyCode, true).getTechnologyCode();
		DbEnvironment environment = DbEnvironment.loadByName(environmentName, true);

		InstallRecommends recommends = InstallRecommends.loadByApptier(apptier, tec, environment);

		if (recommends.size() == 0) {
			return;
		}

		UiLanguage language = new UiLanguage(request);

		XmlStreamWriter.printXmlTagStart(out, recommendTag, null);

		recommends.print(request, out, language);

		XmlStreamWriter.printXmlTagEnd(out, recommendTag);
	}

	/**
	 * is-cluster picks clusters or non-cluster instances, since the second getInstances argument
	 * is false. Either list keeps only entries whose APPTIERS_IDS field matches this tier's id.
	 */
	private void printInstancesOrClusters(Element request, PrintStream out, DbAppTier apptier)
			throws PssInternalException {
		TreeNodeRoot tree = RequestHelper.getTreeNodeRoot(request);

		boolean isCluster = RequestHelper.isCluster(request);

		if (isCluster) {
			I3Clusters clusters = new I3Clusters();
			clusters.addAll(tree.getClusters());
			clusters.filterByField("APPTIERS_IDS", apptier.getId());

			clusters.print(request, out);
		} else {

			I3Instances instances = new I3Instances();
			instances.addAll(tree.getInstances(true, false));
			instances.filterByField("APPTIERS_IDS", apptier.getId());

			instances.print(request, out);

		}
	}
}
