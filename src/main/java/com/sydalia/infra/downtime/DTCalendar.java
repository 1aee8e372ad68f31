package com.sydalia.infra.downtime;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashSet;
import java.util.Iterator;

import org.jdom.Element;

/**
 * This class is used to get calendars from DB and as return values for various calls throughout
 * downtime
 * 
 */
public class DTCalendar {

    /**
     * the begin date for which a part of all of the periods of the calendar are calculated (or
     * loaded)
     */
    private DTTime startDate;

    /**
     * the last date for which a part of all of the periods of the calendar are calculated (or
     * loaded)
     */
    private DTTime endDate;

    /**
     * the actual periods
     */
    private HashSet<DTPeriod> periods;

    /**
     * creates a calendar object that is used mostly for outputs returned from different downtime
     * calls
     * 
     * @param fromDate
     *            DATETIME
     * @param toDate
     *            DATETIME
     */
    public DTCalendar(DTTime fromDate, DTTime toDate) {
        // The set starts empty, so downtimeExists returns false until a load adds at least one
        // row.
        this.periods = new HashSet<DTPeriod>();
        this.startDate = fromDate;
        this.endDate = toDate;
    }

    /**
     * loads all periods between startDate and endDate from the DB
     * @throws PssInternalException
     */
    public void loadAll() throws PssInternalException {
        // Passing null for both filters selects every technology and every instance.
        loadQuery(null, null);
    }

    /**
     * loads all periods between startDate and endDate from the DB for some technology code
     * 
     * @param technologyCode
     *            String
     * @throws PssInternalException
     */
    public void loadByTechnology(String technologyCode) throws PssInternalException {
        loadQuery(technologyCode, null);
    }

    /**
     * loads all periods between startDate and endDate from the DB for some instance ID
     * @param instanceId
     *            String
     * @throws PssInternalException
     */
    public void loadByInstance(String instanceId) throws PssInternalException {
        loadQuery(null, instanceId);
    }

    /**
     * generic call for loading the periods from the DB.
     * 
     * @param technologyCode
     *            null means don't care
     * @param instanceId
     *            null means don't care
     * @throws PssInternalException
     */
    private void loadQuery(String technologyCode, String instanceId) throws PssInternalException {
        Parameters parms = new Parameters();
        // Both bounds are sent in the plain, non-nullable form, so startDate and endDate must be
        // non-null.
        parms.setParameter(DTUtils.toDBName("start-time"), startDate.toDBTime(false));
        parms.setParameter(DTUtils.toDBName("end-time"), endDate.toDBTime(false));
        if (technologyCode != null) {
            parms.setParameter(DTUtils.toDBName("technology-code"), technologyCode);
        } else {
            // When no filter is given, "%" is sent for the technology and "-1" for the instance.
            // How these values are read is decided by the query file.
            parms.setParameter(DTUtils.toDBName("technology-code"), "%");
        }
        if (instanceId != null) {
            parms.setParameter(DTUtils.toDBName("instance-id"), instanceId);
        } else {
            parms.setParameter(DTUtils.toDBName("instance-id"), "-1");
        }
        Element main = DTUtils.runQuery("GetDowntimeCalendarByTechnologyInstanceAndTimeFrame",
                parms);

        // The result must contain a "rowset" child, otherwise getChild returns null and this line
        // throws. Each load adds rows to the periods already held, so calling a load twice keeps
        // the earlier periods.
        @SuppressWarnings("unchecked")
        Iterator<Element> rows = main.getChild("rowset").getChildren("row").iterator();
        while (rows.hasNext()) {
            Element row = rows.next();
            processRow(row);
        }
    }

    /**
     * process one of the returned row from a query for loading periods. create a new period in the
     * set.
     * 
     * @param row
     *            ELEMENT
     */
    private void processRow(Element row) throws PssInternalException {
        // Rows arrive with DB column names, so true makes DTPeriod convert them to element names
        // first.
        DTPeriod period = new DTPeriod(true, row);
        periods.add(period);
    }

    /**
     * @return Element the output of this object. this is used to send it to the web as part of some
     *         downtime call
     */
    public Element toXML() {
        Element result = new Element(DTProperties.EL_PERIODS);
        // HashSet order is not defined, so the order of periods in the output can differ from one
        // call to the next.
        Iterator iter = periods.iterator();
        while (iter.hasNext()) {
            DTPeriod period = (DTPeriod) iter.next();
            result.addContent(period.toXML());
        }
        return result;
    }

    /**
     * @return boolean true if downtime exists for this calendar
     * @throws PssInternalException
     */
    public boolean downtimeExists() throws PssInternalException {
        if (this.periods.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

}
