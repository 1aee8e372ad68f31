/*
 * Answers a request for the column headers of one sub-report in a stored report, after checking
 * the caller's execute permission for the apptier or environment. getResponse opens the report
 * through the report-generator factory chosen by the report id. It then finds the sub-report whose
 * name matches the requested id and turns each of its selection children into a row element. In
 * "select" mode rows carry only id, name and tooltip, and missing tooltips are looked up in the
 * object tree through getToolTip; in any other mode each selection is matched against the
 * sub-report's order list to add sort flags. Every reply ends with a status element from
 * buildErrorElement.
 */
package com.sydalia.fs.view.server.UDR;

import com.sydalia.fs.repgen.RepGenFactoryManager;
import com.sydalia.fs.repgen.RepGenSession;
import com.sydalia.fs.repgen.udr.UDRReport;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.ReportUtil;
import com.sydalia.fs.view.server.AbstractRequester;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.List;

import org.jdom.Element;

public class UDRHeadersRequest extends AbstractRequester {

    /**
     * The request must carry a "subreport" child with rep_id, id and mode attributes; the reply is
     * a "rowset" element echoing the request id.
     */
    @Override
    public org.jdom.Element getResponse(org.jdom.Element elem, String ict) throws
            PssInternalException {

        String id = elem.getAttributeValue("id");
        String envId = elem.getAttributeValue("env_id");
        String apptierId = elem.getAttributeValue("apptier");
        // Records the apptier and environment in the inherited context before isApptierMode and
        // m_contextId are read below.
        setContextId(apptierId, envId);

        // Status code for the closing element; "0" means success and is replaced only on failure
        // paths, each of which returns at once.
        String errorCode = "0";

        // Retrieve SUB REPORT information
        Element subreport = elem.getChild("subreport");
        String rep_id = subreport.getAttributeValue("rep_id");
        String subId = subreport.getAttributeValue("id");
        String mode = subreport.getAttributeValue("mode");

        ForesightLogger.log(
                ForesightLogger.DEBUG, "2520031",
                "Getting selection headers for report: "+rep_id,
                new Object[]{rep_id}
        );

        List<Element> subReports = null;

        Element error = null;

        org.jdom.Element response = new org.jdom.Element("rowset");
        response.setAttribute("id", id);

        // Security - user has execute permission?
        try {
               // Checks against the apptier when the context is in apptier mode, otherwise against
               // the environment; a refusal surfaces as PssInternalException.
               if (isApptierMode())
                   hasPermissionByApptier(ict, apptierId, getPermission());
               else
                 hasPermissionByEnvironment(ict, envId, getPermission()); 
        }
        catch(PssInternalException exp) {
        	ForesightLogger.log(exp, ForesightLogger.CONFIG, "2520048", 
            		"User does not have permission to perform this operation.");
            // A refused check answers with only status 28059 and no rows.
            errorCode = "28059";
            error = buildErrorElement(errorCode, null, null);
            response.addContent(error);
            return(response);
        }

        // If report id is negative -> no headers are returned
        int repid = Integer.parseInt(rep_id);
        // A negative report id is not treated as an error: the reply holds just the status element
        // with code "0" and no rows.
        if (repid < 0) {
            response.addContent(buildErrorElement(errorCode, null, null));
            return(response);
        }

        UDRReport rep = null;

        try {
            // The factory is chosen by the report id and the opened report is cast to UDRReport;
            // any exception here, a failed cast included, ends in status 28036 with the report id
            // as a named parameter.
            RepGenSession session =
                    RepGenFactoryManager.getInstance().getFactory(rep_id).openSession();

            rep = (UDRReport) session.openReport(ReportUtil.reportFileName(m_contextId,
                    rep_id));
            subReports = rep.getSubReportsElements();
        }
        catch (Exception rgExp) {
            ForesightLogger.log(rgExp, ForesightLogger.SEVERE, "2520002",
                "Error while trying to get information for report: "+rep_id,
                    new Object[]{rep_id}
                );
                errorCode = "28036";
                String[] name = {"rep_id"};
                String[] value = {rep_id};
                error = buildErrorElement(errorCode, name, value);
                response.addContent(error);
                return(response);
        }

        // Only the first sub-report whose name attribute equals the requested id is used; if none
        // matches, the reply has no rows but still closes with status "0".
        for (int i = 0; i < subReports.size(); i++) {
            Element sub = subReports.get(i);
            if (subId.equals(sub.getAttributeValue("name"))) {
                Element temp = sub.getChild("selection");
                List<Element> selectList = XmlUtility.getChildren(temp);

                List<Element> orderList = null;

                // Mode is compared exactly, so any value other than "select", including "Select",
                // takes the order branch.
                if (mode.equals("select")) {
                    // Only SELECT mode !! - no need to order
                    for (int j = 0; j < selectList.size(); j++) {
                        Element elem2 = selectList.get(j);
                        String selectId = elem2.getAttributeValue("id");
                        String selectName = elem2.getAttributeValue("name");
                        String selectToolTip = elem2.getAttributeValue("tooltip");
                        // A missing tooltip is looked up in the object tree, with the request's
                        // language attribute defaulting to "en"; each such lookup builds the whole
                        // tree again.
                        if (selectToolTip == null) {
                            String language = elem.getAttributeValue("language");
                            if (language == null)
                                language = "en";
                            try {
                              selectToolTip = getToolTip(envId, language, selectId, selectName);
                            }
                            catch (Exception exp) {
                                ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520036",
                                    "Error while trying to get the Objects tree.", null);

                                errorCode = "28022";
                                error = buildErrorElement(errorCode, null, null);
                                response.addContent(error);
                                return(response);
                            }
                        }
                        org.jdom.Element row = new org.jdom.Element("row");

                        row.addContent(
                                new org.jdom.Element("NODE_ID").setText(selectId));
                        row.addContent(
                                new org.jdom.Element("NODE_NAME").setText(selectName));
                        row.addContent(
                                new org.jdom.Element("TOOL_TIP").setText(selectToolTip));

                        response.addContent(row);
                    }
                }
                else {
                    // Selection and Order mode
                    Element orders = sub.getChild("order");
                    // Order entries are the children of the sub-report's "order" element; each
                    // matched entry is taken out of this list so it pairs with at most one
                    // selection.
                    orderList = XmlUtility.getChildren(orders);

                    for (int j = 0; j < selectList.size(); j++) {
                        Element elem2 = selectList.get(j);
                        String selectId = elem2.getAttributeValue("id");
                        String selectName = elem2.getAttributeValue("name");
                        String selectToolTip = elem2.getAttributeValue("tooltip");
                        // In this mode a missing tooltip becomes empty text and no tree lookup is
                        // made.
                        if (selectToolTip==null)
                            selectToolTip = "";
                        org.jdom.Element row = new org.jdom.Element("row");

                        boolean isOrder = false;
                        for (int k = 0; k < orderList.size(); k++) {
                            Element elem3 = orderList.get(k);
                            String orderId = elem3.getAttributeValue("id");
                            // Order entries without an id can never match and are skipped.
                            if (orderId==null)
                                continue;
                            // A matched row takes its name from the order entry, while the id and
                            // tooltip come from the selection.
                            if (orderId.equals(selectId)) {
                                String orderName = elem3.getAttributeValue("name");
                                // Order column
                                row.addContent(
                                        new org.jdom.Element("NODE_ID").setText(orderId));
                                row.addContent(
                                        new org.jdom.Element("NODE_NAME").setText(orderName));
                                row.addContent(
                                        new org.jdom.Element("TOOL_TIP").setText(selectToolTip));
                                String order = elem3.getAttributeValue("order");
                                // Sort children are added only when the entry has an order
                                // attribute: "asc" maps to "102" and any other value, such as
                                // "desc", to "103"; without the attribute the row has no SORT or
                                // ASCENDING child.
                                if (order != null) {
                                    if (order.equals("asc"))
                                        order = "102";
                                    else
                                        order = "103";

                                    row.addContent(
                                            new org.jdom.Element("SORT").setText("true"));
                                    row.addContent(
                                            new org.jdom.Element("ASCENDING").setText(
                                            order));
                                }
                                isOrder = true;
                                // The removal is followed at once by break, so the loop never
                                // steps past the changed list; a later selection with the same id
                                // finds no entry and gets an unsorted row.
                                orderList.remove(elem3);
                                break;
                            } // if
                        } // for k
                        // Unmatched selections get SORT "false" and ASCENDING "0", so rows in this
                        // mode have five children unless a matched entry lacked an order
                        // attribute.
                        if (!isOrder) {
                            // Selection column -add one column (without order)
                            row.addContent(
                                    new org.jdom.Element("NODE_ID").setText(selectId));
                            row.addContent(
                                    new org.jdom.Element("NODE_NAME").setText(selectName));
                            row.addContent(
                                    new org.jdom.Element("TOOL_TIP").setText(selectToolTip));
                            row.addContent(
                                    new org.jdom.Element("SORT").setText("false"));
                            row.addContent(
                                    new org.jdom.Element("ASCENDING").setText("0"));
                        } // if
                        response.addContent(row);
                    } // for j
                }
                // Ends the sub-report scan after the first name match.
                break;
            } // if
        } // for i

        // The success status closes the rowset after all rows.
        response.addContent(buildErrorElement(errorCode, null, null));
        return(response);
    }



    /**
     * Returns the TOOL_TIP text of the first direct child of the built tree whose NODE_ID equals
     * selectId, or selectName when no child matches. The tree comes from UDRTreeRequest.buildTree
     * for the given environment and language, and any exception from it is rethrown unchanged.
     */
    public static String getToolTip(String envId, String language, String selectId, String selectName)
        throws Exception {
        Element treeElm = new Element("rowset");
        String selectToolTip = null;
        boolean found = false;
        try {
        	treeElm = UDRTreeRequest.buildTree(envId, language, treeElm);
            List<Element> nodeList = XmlUtility.getChildren(treeElm);
            // The found flag ends the scan at the first match, so duplicate ids resolve to the
            // earliest node.
            for (int k = 0; !found && k < nodeList.size(); k++) {
                Element curNode = nodeList.get(k);
                if (curNode.getChildText("NODE_ID").equals(selectId)) {
                    selectToolTip = curNode.getChildText("TOOL_TIP");
                    found = true;
                }
            }
            if (!found)
                selectToolTip = selectName;
        }
        catch(Exception exp) {
            throw exp;
        }
        return(selectToolTip);
    }


	/**
	 * The permission checks in getResponse use monitor-execute rights.
	 */
	@Override
	protected Permission getPermission() {
		
		return UserPermissionsManager.MONITOR_EXECUTE;
	}


} // end of UDRHeadersRequest class
