/*
 * Builds the object tree for an environment as nested "entity" elements that a portlet can drag
 * from, in the requested language, with English by default. buildTree takes the general and
 * per-apptier node lists from the ObjectTree singleton and appends an "entities" container to the
 * given element. It then places each node either directly in that container or, through the
 * recursive addElementToParent, under the already placed entity whose node_id equals its
 * PARENT_ID. getResponse wraps the tree in a "rowset" reply with a status element and makes no
 * permission call of its own.
 */
package com.sydalia.fs.view.server.UDR;

import com.sydalia.fs.repgen.udr.ObjectTree;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.view.server.AbstractRequester;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class UDRPortletsTreeRequest extends AbstractRequester {

    @Override
    public org.jdom.Element getResponse(org.jdom.Element elem, String ict) throws
            PssInternalException {

        ForesightLogger.log(
            ForesightLogger.DEBUG, "2520035",
            "Getting Objects tree.",
            null
        );

        String id = elem.getAttributeValue("id");
        String envId = elem.getAttributeValue("env_id");

        String language = elem.getAttributeValue("language");

        // If no language, set to english
        if ( language == null )
            language = "en";

        String errorCode = "0";

        org.jdom.Element response = new org.jdom.Element("rowset");

        response.setAttribute("id", id);

        // buildTree fills the passed response in place, so if it fails midway the reply already
        // holds the partly built entities when status 28022 is added.
        try {
            response = buildTree(envId, language, response);
        }
        catch (Exception exp) {
            ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520036",
                "Error while trying to get the Objects tree.",
                    null
                );
                errorCode = "28022";
                org.jdom.Element error = buildErrorElement(errorCode, null, null);
                response.addContent(error);
            return(response);
        }

        response.addContent(buildErrorElement(errorCode, null, null));
        return(response);
    }


    /**
     * Builds tree.
     * 
     * @param envId     environment identifier
     * @param language  desirable language to return display property values in
     * @param treeElm   the empty tree element
     */
    public Element buildTree(String envId, String language, Element treeElm) throws Exception {
        // The map must hold a "general" list of node elements and an "apptiers" list of such
        // lists; each node supplies NODE_NAME, NODE_ID, TYPE and PARENT_ID children.
        HashMap<String, ArrayList<?>> elementsHash = null;
        try {
            elementsHash = ObjectTree.instance().getEnvironmentTree(envId, language);
            ArrayList<?> general = elementsHash.get("general");
            ArrayList<?> apptiers = elementsHash.get("apptiers");
            Element entities = null;

            // primary objects and directories
            entities = new Element("entities").setAttribute("allowDrag", "true");
            treeElm.addContent(entities);
            for (int i = 0; i < general.size(); i++) {
                org.jdom.Element elem = (org.jdom.Element)general.get(i);
                Element entity = new Element("entity");
                entity.setAttribute("title", elem.getChildText("NODE_NAME"));
                entity.setAttribute("node_id", elem.getChildText("NODE_ID"));
                String type = elem.getChildText("TYPE");
                // Group nodes cannot be dragged while every other type can, and each entity gets
                // trip set to "true".
                if (type.equals("group"))
                    entity.setAttribute("allowDrag", "false");
                else
                    entity.setAttribute("allowDrag", "true");
                entity.setAttribute("trip", "true");
                
                String parentId = elem.getChildText("PARENT_ID");
                // PARENT_ID "0" marks a root node that goes straight into the container.
                if (parentId.equals("0"))
                    entities.addContent(entity);
                else
                    addElementToParent(entity, entities, parentId);
            }

            // objects in apptiers
            for(Iterator<?> itor=apptiers.iterator(); itor.hasNext();) {
                ArrayList<?> apptier = (ArrayList<?>)itor.next();
                for (int j = 0; j < apptier.size(); j++) {
                    org.jdom.Element elem = (org.jdom.Element)apptier.get(j);
                    Element entity = new Element("entity");
                    entity.setAttribute("title", elem.getChildText("NODE_NAME"));
                    entity.setAttribute("node_id", elem.getChildText("NODE_ID"));
                    String type = elem.getChildText("TYPE");
                    if (type.equals("group"))
                    	entity.setAttribute("allowDrag", "false");
                    else
                    	entity.setAttribute("allowDrag", "true");
                    entity.setAttribute("trip", "true");
                    
                    String parentId = elem.getChildText("PARENT_ID");
                    if (parentId.equals("0"))
                        entities.addContent(entity);
                    else
                        addElementToParent(entity, entities, parentId);
                }
            }
        }
        catch (Exception exp) {
            throw exp;
        }
        return(treeElm);
    }

    
    /**
     * Adds the element into entity with parentId 
	 * 
     * @param element       element to be added
     * @param parent        parent element to add into
     * @param parentId      parent identifier
     */
    private void addElementToParent (Element element, Element parent, String parentId) {
        // Searches depth-first for an element whose node_id equals parentId and appends the new
        // element there. The container has no node_id, so matches come only from its descendants;
        // if no placed entity matches, as when a child comes before its parent in the input order,
        // the element is left out with no error.
        String nodeId = parent.getAttributeValue("node_id");
        if (nodeId != null && nodeId.equals(parentId)) {
            parent.addContent(element);
            return;
        } else {
            List<?> currentChildren = parent.getChildren();
            // After a match deeper in the tree the loop still visits the remaining siblings, so
            // the search does not stop at the first hit.
            for(Iterator<?>it=currentChildren.iterator(); it.hasNext();) {
                Element child = (Element)it.next();
                addElementToParent(element, child, parentId);
            }
        }
    }
    
    
	/**
	 * Supplies monitor-execute rights to the inherited permission machinery, though getResponse
	 * here makes no permission call.
	 */
	@Override
	protected Permission getPermission() {
		
		return UserPermissionsManager.MONITOR_EXECUTE;
	}



    /**
     * Builds a sample GetTree request with fixed environment, apptier and language attributes,
     * runs it with "0" as the ict, and prints the XML reply to standard output, or the stack trace
     * on failure.
     */
    public static void main(Object[] args) {
        UDRPortletsTreeRequest udrRequest = new UDRPortletsTreeRequest();
        Element request = new Element("request");
        request.setAttribute("id", "GetTree");

        request.setAttribute("env_id", "1082");
        request.setAttribute("apptier", "-88");
        
        
        request.setAttribute("name", "GetTree");
        request.setAttribute("language", "en");
        request.setAttribute("code", "fs-gui");
        request.setAttribute("product", "FS/FP");

        try {
            Element response = udrRequest.getResponse(request, "0");
            XMLOutputter xmlout = new XMLOutputter();
            System.out.println(xmlout.outputString(response));
        }
        catch(Exception exp) {
            exp.printStackTrace();
        }
    }
} // end of UDRPortletsTreeRequest class
