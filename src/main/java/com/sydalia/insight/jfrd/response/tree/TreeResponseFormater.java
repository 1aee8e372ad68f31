/*
 * Turns a rowset of path rows into a tree and then rewrites the rowset's rows from that tree.
 * format builds the tree, runs the net-time and percentage passes, calls the superclass and then
 * replaces every row with rows produced from the nodes. A TAC rowset is first reshaped into one
 * row per activity. Each TAC row is read twice: once from a clone consumed eight columns at a
 * time, and once from the untouched originals to fill missing apptier data and count instances.
 */
package com.sydalia.insight.jfrd.response.tree;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.jfrd.request.DataQuery;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.insight.jfrd.request.InsightRequestXml;
import com.sydalia.insight.jfrd.response.FormatterContext;
import com.sydalia.insight.shared.tree.TreeBuilder;
import com.sydalia.insight.shared.tree.TreeNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class TreeResponseFormater extends BasicTreeResponseFormater {

	
	@Override
	public void format() throws InsightException {		
		try {
			// Subtree times must be computed on each root before the sum below reads subtreeTime
			// from it.
			roots = buildTree();
			Iterator it = roots.iterator();
			// With no roots the rowset is left as it came in, and super.format is not called.
			if (it.hasNext()) {
				while (it.hasNext()) {
					TreeNode root = (TreeNode)it.next();
					root.traverse(new CalcSubtreeNetTime());
				}
				it = roots.iterator();
				// A zero-time virtual root gathers all roots so that one CalcPercent traversal
				// covers every tree against a shared base; for example, roots of 30 and 10 give a
				// base of 40.
				BasicSmartlinkTreeNode virtualRoot = new BasicSmartlinkTreeNode();
				virtualRoot.setId("virtual");
				virtualRoot.subtreeTime = 0.0d;
				virtualRoot.activityTime = 0.0d;
				virtualRoot.totalAppearancesTime = 0.0d;
				double totalTime = 0.0d;
				while (it.hasNext()) {
					TreeNode root = (TreeNode)it.next();
					virtualRoot.addChild(root);
					totalTime += ((BasicSmartlinkTreeNode)root).subtreeTime;
				}
				virtualRoot.traverse(new CalcPercent(totalTime));
				
				super.format();
				
				// All original row elements are dropped, and each tree is written back through
				// ConvertToRow, so the final rowset holds only rows built from nodes.
				context.pwResponse.removeChildren("row");
				it = roots.iterator();
				while (it.hasNext()) {
					TreeNode root = (TreeNode)it.next();
					root.traverse(new ConvertToRow(context.pwResponse));
				}
			}
		} catch (Exception e) {
			// Any failure, including runtime errors from malformed TAC columns, is wrapped with
			// message code 3010132.
			throw new InsightException(new PsiLogMsg("3010132"), e);
		}
	}

	private List buildTree() {
		List rows = null;
		// TAC rows each hold a whole path and are reshaped first; other responses pass their row
		// elements straight to TreeBuilder.
		if (context.insightRequest.isTac()) {
			rows = convertTacRowsetToSprui();
		}
		else {
			rows = context.pwResponse.getChildren("row");
		}
		return TreeBuilder.buildTreeFromXmlRows(rows,
				new SmartlinkNodeFactory());
	}
	
	// Each TAC row holds consecutive groups of eight columns, one group per activity on the path.
	private List convertTacRowsetToSprui() {
		// pathId starts at 1 and grows by one per TAC row, so all activities from one row share
		// the PATH_ID that isSameBranch compares.
		List sprRows = new ArrayList();
		int pathId = 0;
		int level = 0;
		Iterator rowsIt = context.pwResponse.getChildren("row").iterator();
		while (rowsIt.hasNext()) {
			// The clone keeps the original rows intact while their columns are removed, because
			// fillMissingDataInTacNode rescans those originals.
			Element tacRow = (Element)((Element)rowsIt.next()).clone();
			pathId++;
			level = 0;
			Iterator colsIt = tacRow.getChildren().iterator();
			while (colsIt.hasNext()) {
				Element tacActivityIdElm = (Element)colsIt.next();
				// Removing each column through the iterator detaches it, which lets JDOM add it to
				// the new row. The column count must be a multiple of eight, or next() throws
				// NoSuchElementException.
				colsIt.remove();
				Element tacActivityElm = (Element)colsIt.next();
				colsIt.remove();
				Element tacTimeElm = (Element)colsIt.next();
				colsIt.remove();
				// The tech code is the column name up to its first underscore; for example,
				// OR_ACTIVITY_ID gives OR. A name with no underscore makes substring throw.
				String tech = tacActivityIdElm.getName().substring(0, tacActivityIdElm.getName().indexOf('_'));
				Element tacActivityInstanceId = (Element)colsIt.next();
				colsIt.remove();
				Element tacActivityAppTierId = (Element)colsIt.next();
				colsIt.remove();
				Element tacActivityAppTier = (Element)colsIt.next();
				colsIt.remove();
				Element tacActivityInstanceName = (Element)colsIt.next();
				colsIt.remove();
				Element tacActivityServerName = (Element)colsIt.next();
				colsIt.remove();
				Element activityInstanceCountElm = new Element("ACTIVITY_INSTANCE_COUNT");

				fillMissingDataInTacNode(tech, tacActivityIdElm, tacActivityElm,
						tacTimeElm, tacActivityInstanceId, tacActivityAppTierId, tacActivityAppTier,
						tacActivityInstanceName,tacActivityServerName, activityInstanceCountElm);
				// Groups with an empty activity id are skipped and take no level, so levels stay
				// consecutive: present, empty, present gives levels 0 and 1.
				if (!tacActivityIdElm.getText().equals("")) {
					Element sprRowElm = new Element("row");
					tacActivityIdElm.setName("ACTIVITY_DIM_ID");
					sprRowElm.addContent(tacActivityIdElm);
					tacActivityElm.setName("ACTIVITY");
					sprRowElm.addContent(tacActivityElm);
					tacTimeElm.setName("ACTIVITY_NET_TIME");
					sprRowElm.addContent(tacTimeElm);
					Element techElm = new Element("TECH_CODE");
					techElm.setText(tech);
					sprRowElm.addContent(techElm);
					Element activityApptierElm = new Element("ACTIVITY_APPTIER_ID");
					activityApptierElm.setText(tacActivityAppTierId.getText());
					sprRowElm.addContent(activityApptierElm);
					Element levelElm = new Element("TREE_LEVEL");
					levelElm.setText(String.valueOf(level++));
					sprRowElm.addContent(levelElm);
					Element pathIdElm = new Element("PATH_ID");
					pathIdElm.setText(String.valueOf(pathId));
					sprRowElm.addContent(pathIdElm);
					Element activityInstanceIdElm = new Element("ACTIVITY_INSTANCE_ID");
					activityInstanceIdElm.setText(tacActivityInstanceId.getText());
					sprRowElm.addContent(activityInstanceIdElm);
					Element tacInstanceNameElm = new Element("ACTIVITY_INSTANCE_NAME");
					tacInstanceNameElm.setText(tacActivityInstanceName.getText());
					sprRowElm.addContent(tacInstanceNameElm);
					Element tacServerNameElm = new Element("ACTIVITY_SERVER_NAME");
					tacServerNameElm.setText(tacActivityServerName.getText());
					sprRowElm.addContent(tacServerNameElm);
					Element activityApptierNameElm = new Element("ACTIVITY_APPTIER");
					activityApptierNameElm.setText(tacActivityAppTier.getText());
					sprRowElm.addContent(activityApptierNameElm);
					sprRowElm.addContent(activityInstanceCountElm);
					sprRows.add(sprRowElm);
				}
			}
		}
		return sprRows;
	}

	/**
	 * Scans every original row for groups with the same tech and activity text whose id is
	 * non-empty and whose apptier id is neither empty nor NA. Such matches are counted by distinct
	 * instance id. The first match fills the searched group's instance, apptier and server fields,
	 * and later matches do not overwrite them because filling only happens while the apptier id is
	 * still empty.
	 */
	private void fillMissingDataInTacNode(String searchTech,
			Element tacSearchActivityIdElm, Element tacSearchActivityElm, Element tacSearchTimeElm, 
			Element tacSearchActivityInstanceId, Element tacSearchActivityAppTierId, Element tacSearchActivityAppTier,
			Element tacSearchActivityInstanceName, Element tacSearchActivityServerName,
			Element activityInstanceCountElm) {
		Set instances = new HashSet();
		Iterator rowsIt = context.pwResponse.getChildren("row").iterator();
		while (rowsIt.hasNext()) {
			Element tacRow = (Element)rowsIt.next();
			Iterator colsIt = tacRow.getChildren().iterator();
			while (colsIt.hasNext()) {
				Element tacActivityIdElm = (Element)colsIt.next();
				Element tacActivityElm = (Element)colsIt.next();
				Element tacTimeElm = (Element)colsIt.next();
				String tech = tacActivityIdElm.getName().substring(0, tacActivityIdElm.getName().indexOf('_'));
				Element tacActivityInstanceId = (Element)colsIt.next();
				Element tacActivityAppTierId = (Element)colsIt.next();
				Element tacActivityAppTier = (Element)colsIt.next();
				Element tacActivityInstanceName = (Element)colsIt.next();
				Element tacActivityServerName = (Element)colsIt.next();
				if (searchTech.equals(tech) && tacSearchActivityElm.getText().equals(tacActivityElm.getText())) {
					if (!tacActivityIdElm.getText().equals("") && !tacActivityAppTierId.getText().equals("") && !tacActivityAppTierId.getText().equals("NA")) {
						instances.add(tacActivityInstanceId.getText());
						if (tacSearchActivityAppTierId.getText().equals("")) {
							tacSearchActivityInstanceId.setText(tacActivityInstanceId.getText());
							tacSearchActivityAppTierId.setText(tacActivityAppTierId.getText());
							tacSearchActivityAppTier.setText(tacActivityAppTier.getText());
							tacSearchActivityInstanceName.setText(tacActivityInstanceName.getText());
							tacSearchActivityServerName.setText(tacActivityServerName.getText());
						}
					}
				}
			}
		}
		// A set holds the ids, so one instance id seen in several rows counts once; with no match
		// the count is 0.
		activityInstanceCountElm.setText(String.valueOf(instances.size()));
		// A group that no match could supply with an apptier id is labelled {deleted instance}.
		if (tacSearchActivityAppTierId.getText().equals("")) {
			tacSearchActivityAppTier.setText("{deleted instance}");
		}
	}
	
	/**
	 * Runs the formatter by hand: it parses and validates a request, takes its first data query,
	 * loads a response rowset, formats it and prints indented XML.
	 */
	public static void main(String args[]) {
		TreeResponseFormater trf = new TreeResponseFormater();
		try {
			Document doc = new SAXBuilder().build(new File("D:/I3/I3v8_mssql/req1.xml"));
			InsightRequest insightRequest = new InsightRequestXml();
			((InsightRequestXml) insightRequest).initial(doc);
			insightRequest.handleInsightRequest();
			insightRequest.checkValidity();
			FormatterContext context = new FormatterContext();
			context.insightRequest = insightRequest;
			context.guiQuery = (DataQuery)insightRequest.getdataQueries().get(0);
			
			doc = new SAXBuilder().build(new File("D:/I3/I3v8_mssql/resp1.xml"));
			context.pwResponse = doc.getRootElement().getChild("rowset");
			context.pwQueryId = context.pwResponse.getAttributeValue("id");
			trf.setContext(context);
			trf.format();
			System.out.println(new XMLOutputter(Format.getPrettyFormat()).outputString(trf.context.pwResponse));
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
