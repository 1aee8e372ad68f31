package com.sydalia.infra.downtime;

import com.sydalia.infra.downtime.rule.DTRule;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

/**
 * this class holds the definition for specific period of downtime. it can be converted from/to
 * DB/XML. its is used in a calendar to describe bein/end of downtime.
 * 
 */
public class DTPeriod {

    /**
     * the ID of the rule from which this period was created
     */
    private int ruleId;

    /**
     * Instance ID of this period
     */
    private int instanceId;

    /**
     * the name of the instance (for user display only)
     */
    private String instanceName;

    /**
     * the name of the server to which the instance is configured (for user display only)
     */
    private String serverName;

    /**
     * start time and date for this period
     */
    private DTTime startTime;

    /**
     * end time and date for this period
     */
    private DTTime endTime;

    /**
     * @param addRule
     *            DTRule
     * @param start
     *            DTTime
     * @param end
     *            END TIME AND DATE
     * constructor used to create a new period for this rule
     */
    public DTPeriod(DTRule addRule, DTTime start, DTTime end)
            throws PssInternalException {
        ruleId = addRule.getId();
        instanceId = addRule.getInstanceId();
        startTime = start;
        endTime = end;
        // Periods built from a rule carry no display names. Only a period read from XML or the DB
        // has them.
        instanceName = null;
        serverName = null;
    }

    /**
     * @param fromDB
     *            boolean
     * @param in
     *            Element
     * A representation of this period by XML
     * @throws PssInternalException
     */
    public DTPeriod(boolean fromDB, Element in) throws PssInternalException {
        Element data = in;
        if (fromDB) {
            // DB rows use uppercase names with underscores; they are converted to element names
            // such as instance-id.
            data = DTUtils.convertDBData(in);
        }
        // Every field is required, and a missing one throws InfraException. Non-numeric ids throw
        // NumberFormatException.
        instanceId = DTUtils
                .getSubElementInteger(data, DTProperties.EL_INSTANCE_ID);
        instanceName = DTUtils.getSubElementString(data,
                DTProperties.EL_INSTANCE_NAME);
        serverName = DTUtils.getSubElementString(data,
                DTProperties.EL_SERVER_NAME);
        startTime = DTUtils.getSubElementDTTime(data,
                DTProperties.EL_START_TIME);
        endTime = DTUtils.getSubElementDTTime(data,
                DTProperties.EL_END_TIME);
        ruleId = DTUtils.getSubElementInteger(data, DTProperties.EL_RULE_ID);

    }

    /**
     * @return Element returns an XML representation of this object
     */
    public Element toXML() {
        Element result = new Element(DTProperties.EL_PERIOD);
        result.addContent(new Element(DTProperties.EL_INSTANCE_ID)
                .setText(new Integer(instanceId).toString()));
        result.addContent(new Element(DTProperties.EL_INSTANCE_NAME)
                .setText(instanceName));
        result.addContent(new Element(DTProperties.EL_SERVER_NAME).setText(serverName));
        result.addContent(new Element(DTProperties.EL_START_TIME).setText(startTime
                .toDBTime(false)));
        result.addContent(new Element(DTProperties.EL_END_TIME).setText(endTime
                .toDBTime(false)));
        result.addContent(new Element(DTProperties.EL_RULE_ID).setText(new Integer(ruleId)
                .toString()));

        return result;
    }

    /**
     * @return Parameters extracts the parameters required for the add query from this object
     */
    private Parameters getAddParms() throws PssInternalException {
        Parameters parms = new Parameters();
        // Only the rule, instance and times are stored. The names are for display only.
        parms.setParameter(DTUtils.toDBName(DTProperties.EL_RULE_ID), ruleId);
        parms.setParameter(DTUtils.toDBName(DTProperties.EL_INSTANCE_ID),
                instanceId);
        parms.setParameter(DTUtils.toDBName(DTProperties.EL_START_TIME),
                startTime.toDBTime(false));
        parms.setParameter(DTUtils.toDBName(DTProperties.EL_END_TIME),
                endTime.toDBTime(false));
        return parms;
    }

    /**
     * add this object to the DB.
     */
    public void addToDB() throws PssInternalException {
        DTUtils.runQuery("AddDowntimePeriod", getAddParms());
    }

    /**
     * this function represents the same as addToDB without arguemnts, however it adds the query
     * as an action to the given DtDbActions instead of running it directly.
     * 
     * @param db
     *            DtDbActions
     * 
     */
    public void addToDB(DtDbActions db) throws PssInternalException {
        // The query is queued rather than run; it executes when the DtDbActions runs its actions.
        db.addAction("AddDowntimePeriod", getAddParms());
    }

}
