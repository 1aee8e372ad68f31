/*
 * Answers get-instances requests by collecting the objects under the resolved node into a
 * TreeObjectsGeneral list and printing it for the request. Output is wrapped in rowsets, except on
 * refresh, where RequestTree always uses rowset.
 */
package com.sydalia.infra.tree.requests;

import com.sydalia.infra.tree.core.TreeNode;
import com.sydalia.infra.tree.core.TreeObjectsGeneral;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.PrintStream;

import org.jdom.Element;

/**
 * get objects under node
 * 
 */
public class RequestTreeInstances extends RequestTree {

	public static final String REQUEST_TYPE = "get-instances";

	@Override
	public void doWork(Element p_request, PrintStream p_writer, TreeNode p_node) throws PssInternalException {

		TreeObjectsGeneral list = new TreeObjectsGeneral();

		list.addAll(p_node.getObjects());

		list.print(p_request, p_writer);
	}

	@Override
	protected String getSuroundTag() {
		return "rowsets";
	}

}
