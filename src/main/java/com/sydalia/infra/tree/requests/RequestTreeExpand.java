/*
 * Serves tree-expand requests by loading the resolved node's children and printing them with the
 * refresh path id, which is null unless the request is a refresh.
 */
package com.sydalia.infra.tree.requests;

import com.sydalia.infra.tree.core.TreeNode;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.PrintStream;

import org.jdom.Element;

/**
 * expand node
 * 
 */
public class RequestTreeExpand extends RequestTree {

	public static final String REQUEST_TYPE = "tree-expand";

	@Override
	public void doWork(Element p_request, PrintStream p_writer, TreeNode p_node) throws PssInternalException {
		p_node.expandChildren();
		p_node.printTreeChildren(p_writer, getNodeIdToRefresh());
	}

}
