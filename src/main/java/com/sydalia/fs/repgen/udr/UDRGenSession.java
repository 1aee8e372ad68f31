/*
 * Session that opens each report by name as a new UDRReport; it holds no state, so close does
 * nothing, and it allows one save retry.
 */
package com.sydalia.fs.repgen.udr;

import com.sydalia.fs.repgen.RepGenException;
import com.sydalia.fs.repgen.RepGenReport;
import com.sydalia.fs.repgen.RepGenSession;

public class UDRGenSession implements RepGenSession {

    public RepGenReport openReport(String reportName) throws RepGenException {
        return new UDRReport(reportName);
    }

    public void close() throws RepGenException {

    }

    public int getSaveRetryCount() {
        return 1;
    }

}
