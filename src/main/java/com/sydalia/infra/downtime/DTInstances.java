package com.sydalia.infra.downtime;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeInstance;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Element;

/**
 * this class represents technologies and their respective instance for which downtime can be set.
 * 
 */
public class DTInstances {

    /**
     * this is a set of all technologies and their relating instances. instances are stored as
     * LinkedList that contain element with one instance data.
     */
    private Hashtable<String, LinkedList<Element>> technologies;

    /**
     * represents the data received from the DB for all technologies and their instances
     */
    private Element main;

    /**
     * @throws PssInternalException
     *             constructor. create an instance from data from the DB.
     */
    public DTInstances() throws PssInternalException {
        technologies = new Hashtable<String, LinkedList<Element>>();

        // The query runs once, in the constructor. Later toXML calls read this stored result.
        main = DTUtils.runQuery("GetInstances", null);
    }

    /**
     * @param userId
     *             the user for which this returns only the instances he is allowed to access.
     *             currently filters only by instance
     * @return Element this returns an XML Element that represents all downtime instances accessible
     *         by a user.
     * @throws PssInternalException
     */
    public Element toXML(int userId) throws PssInternalException {
        // The registry is emptied on every call, so each call lists only the instances permitted
        // to the given user.
        technologies.clear();
        @SuppressWarnings("unchecked")
        Iterator<Element> rows = main.getChild("rowset").getChildren("row").iterator();
        while (rows.hasNext()) {
            Element row = rows.next();
            processRow(row, userId);
        }
        return makeXMLResult();
    }

    /**
     * process one of the rows returned from the DB. this will either ignore the row, or put it in
     * the technology registry.
     * 
     * @param row
     *            ELEMENT
     * @param userId
     *            int
     * @throws PssInternalException
     */
    private void processRow(Element row, int userId) throws PssInternalException {
        String instanceId = row.getChildText(DTUtils.toDBColumn(DTProperties.EL_INSTANCE_ID));
        String techId = row.getChildText(DTUtils.toDBColumn(DTProperties.EL_TECHNOLOGY_CODE));

        // now check security on the instance
        UserPermissionsManager user = new UserPermissionsManager(userId);
        // Only ADMINISTRATE_VIEW is required. Rows without it are dropped silently, and a
        // technology with no permitted instance is left out of the output entirely.
        if (!user.hasPermission(ResourceTypeInstance.getInstance(), instanceId,
                new Permission[] { UserPermissionsManager.ADMINISTRATE_VIEW })) {
            // user doesn't have permission to view this instance
            return;
        }

        // add this instance to the registry
        LinkedList<Element> rows = technologies.get(techId);
        // The first row for a technology creates its list. Putting an existing list back under the
        // same key just replaces it with itself.
        if (rows == null) {
            rows = new LinkedList<Element>();
        }
        rows.addLast(row);
        technologies.put(techId, rows);
    }

    /**
     * convert the internal registry to the object output.
     * 
     * @return Element
     */
    private Element makeXMLResult() {
        Element result = new Element("instances");
        // Hashtable key order is not defined, so the order of technologies in the output can vary.
        Iterator<String> technologiesIterator = technologies.keySet().iterator();
        while (technologiesIterator.hasNext()) {
            String technology = technologiesIterator.next();
            addTechnologyData(result, technology);
        }
        return result;
    }

    /**
     * @param result
     * @param technology
     * adds one technology to the object output.
     */
    private void addTechnologyData(Element result, String technology) {
        Element technologyElement = new Element("technology");
        technologyElement.setAttribute("code", technology);
        for (Element row : technologies.get(technology)) {
            addInstanceData(technologyElement, row);
        }
        result.addContent(technologyElement);
    }

    /**
     * @param result
     * @param row
     * adds one instance to a technology in the output object
     */
    private void addInstanceData(Element result, Element row) {
        // Columns are looked up in DB form; for example, instance-id is read from INSTANCE_ID.
        String instanceId = row.getChildText(DTUtils.toDBColumn(DTProperties.EL_INSTANCE_ID));
        String instanceName = row.getChildText(DTUtils.toDBColumn(DTProperties.EL_INSTANCE_NAME));
        String serverName = row.getChildText(DTUtils.toDBColumn(DTProperties.EL_SERVER_NAME));
        String proxy = row.getChildText(DTUtils.toDBColumn(DTProperties.EL_PROXY));
        Element instance = new Element("instance");
        instance.setAttribute("id", instanceId);
        instance.setAttribute("name", instanceName);
        instance.setAttribute("server-name", serverName);
        instance.setAttribute("proxy-alias", proxy);
        result.addContent(instance);
    }
}
