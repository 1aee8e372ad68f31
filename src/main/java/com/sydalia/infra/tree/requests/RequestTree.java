/*
 * Base for tree requests that stream XML for one node of a tree restored from the request.
 * writeStreamingResult stores the requested node id in the session and loads the root. If the node
 * is not loaded yet, it expands the path to it. It then either rebuilds the tree for a refresh or
 * wraps the subclass's doWork output for that single node in the surround tag. Node ids are paths
 * whose parts are joined by "%%", and both handleRefresh and handleMultipleExpands walk them
 * prefix by prefix. The refresh path id is kept in a field that subclasses read through
 * getNodeIdToRefresh.
 */
package com.sydalia.infra.tree.requests;

import com.sydalia.infra.tree.core.TreeNode;
import com.sydalia.infra.tree.core.TreeNodeRoot;
import com.sydalia.infra.tree.core.technology.InstancesAdditionalParameters;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlStreamWriter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * tree request.
 * 
 */
public abstract class RequestTree implements InterfaceRequestStreaming {

	public static String LAST_NODE_IN_SESSION = "RequestTreeNodeId";
	public static String ELEMENT_NODE_ID = "node-id";
	public static String ELEMENT_REFRESH = "refresh";

	private String m_nodeIdToRefresh;

	private TreeNodeRoot m_rootNode;

	public RequestTree() {
		m_nodeIdToRefresh = null;
	}

	abstract public void doWork(Element p_request, PrintStream p_writer, TreeNode p_node) throws PssInternalException;

	@Override
	public InputStream getReturnedStream() throws Exception {
		return null;
	}

	@Override
	public void writeStreamingResult(Element p_request, PrintStream p_writer) throws Throwable {

		String nodeId = p_request.getChildText(ELEMENT_NODE_ID);

		GuiApi.getSession(p_request).setSessionObject(LAST_NODE_IN_SESSION, nodeId);

		// Boolean(String) is true only for "true" in any letter case, so a missing refresh element
		// gives a normal, non-refresh request.
		boolean isRefresh = new Boolean(p_request.getChildText(ELEMENT_REFRESH));

		m_rootNode = TreeNodeRoot.load(p_request);

		/**
		 * case of multi select node. expand missed leaf before actual expand..
		 */
		if (((nodeId != null) && m_rootNode.getTreeNodeById(nodeId) == null)) {
			// Expanding each ancestor along the path loads its children, so the lookup further
			// down can find a node that was not loaded before.
			handleMultipleExpands(nodeId);
		}

		if (isRefresh) {
			handleRefresh(nodeId, p_request, p_writer);
		}

		else {
			// With no node id, doWork runs on the root itself.
			TreeNode node = m_rootNode;

			if (nodeId != null) {

				node = m_rootNode.getTreeNodeById(nodeId);
			}

			if (node != null) {

				XmlStreamWriter.printXmlTagStart(p_writer, getSuroundTag(), null);
				doWork(p_request, p_writer, node);
				XmlStreamWriter.printXmlTagEnd(p_writer, getSuroundTag());
			}

			else {
				throw new InfraException(null, "node id " + nodeId
						+ " not found");
			}

		}

		p_writer.flush();
	}

	protected String getSuroundTag() {
		return "rowset";
	}

	private void handleRefresh(String p_nodeIdToRefresh, Element p_request, PrintStream p_writer) throws PssInternalException {

		InstancesAdditionalParameters.clearCache();

		m_nodeIdToRefresh = p_nodeIdToRefresh;

		// StringTokenizer treats each '%' as a delimiter, so "a%%b" yields "a" and "b", and the
		// loop rebuilds the ids "a" and then "a%%b".
		StringTokenizer token = new StringTokenizer(p_nodeIdToRefresh, "%%");

		int userId = XmlUtility.getChildTextMandatoryAsInt(p_request, "login-user-id");

		// A refresh builds a new tree for the logged-in user and stores it in the session,
		// replacing the tree loaded in writeStreamingResult. Its output is always wrapped in
		// rowset, whatever getSuroundTag returns.
		m_rootNode = new TreeNodeRoot(userId, new UiLanguage(p_request), UserPermissionsManager.ADMINISTRATE_VIEW);

		GuiApi.getSession(p_request).setSessionObjectByClass(m_rootNode);

		XmlStreamWriter.printXmlTagStart(p_writer, "rowset", null);

		String prevNodeId = "";

		while (token.hasMoreTokens()) {

			String nodeId = prevNodeId + token.nextToken();

			TreeNode treeNode = m_rootNode.getTreeNodeById(nodeId);

			if (treeNode != null) {

				if (treeNode.hasChildren() || treeNode.isTopLevel()) {

					doWork(p_request, p_writer, treeNode);
					// The prefix grows only past nodes that have children or are top level;
					// otherwise the next part is joined to the same prefix.
					prevNodeId = nodeId + "%%";
				}
			}

			else {
				// The walk stops at the first id that is not found.
				break;
			}

		}

		XmlStreamWriter.printXmlTagEnd(p_writer, "rowset");

	}

	private void handleMultipleExpands(String p_node) throws PssInternalException {

		StringTokenizer token = new StringTokenizer(p_node, "%%");

		String prevNodeId = "";

		while (token.hasMoreTokens()) {

			String nodeId = prevNodeId + token.nextToken();

			TreeNode node = m_rootNode.getTreeNodeById(nodeId);

			if (node != null) {

				node.expandChildren();

				if (node.hasChildren() || node instanceof TreeNodeRoot) {
					prevNodeId = nodeId + "%%";
				}
			}

			else {
				break;
			}

		}

	}

	protected String getNodeIdToRefresh() {
		return m_nodeIdToRefresh;
	}

}
