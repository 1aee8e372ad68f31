/*
 * Singleton factory that registers itself with RepGenFactoryManager under the key "excel" when the
 * class is initialized. It hands out a new UDRGenSession for both plain and GUI sessions and
 * passes report duplication and deletion to static UDRReport methods.
 */
package com.sydalia.fs.repgen.udr;

import com.sydalia.fs.repgen.RepGenException;
import com.sydalia.fs.repgen.RepGenFactory;
import com.sydalia.fs.repgen.RepGenFactoryManager;
import com.sydalia.fs.repgen.RepGenSession;

public class UDRGenFactory implements RepGenFactory {

    private static UDRGenFactory theFactory = null;
    static {
        // Runs on class initialization; calling getInstance first makes sure the instance
        // registered below is not null.
        getInstance();
        RepGenFactoryManager.getInstance().register("excel", theFactory);
    }

    /**
     * Synchronized lazy creation; because the static block already created the instance, later
     * calls return that same object.
     */
    public static synchronized UDRGenFactory getInstance() {
        if (theFactory == null) {
            theFactory = new UDRGenFactory();
        }
        return theFactory;
    }

    private UDRGenFactory() {}

    public RepGenSession openSession() throws RepGenException {
        return new UDRGenSession();
    }

    public RepGenSession openGUISession() throws RepGenException {
        return new UDRGenSession();
    }

    /**
     * Always reports the factory as available.
     */
    public boolean isAvailable() {
        return true;
    }

    public void duplicateReport(String orgReportName, String newReportName)
            throws RepGenException {
        UDRReport.saveAs(orgReportName, newReportName);
    }

    public void deleteReport(String reportName) throws RepGenException {
        UDRReport.delete(reportName);
    }
}
