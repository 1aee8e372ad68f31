/*
 * Runs a subclass's work between DTMonitor.enterCritical and leaveCritical, releasing the monitor
 * both on success and on failure.
 */
package com.sydalia.infra.downtime.requests;

import com.sydalia.infra.downtime.DTMonitor;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class DTRequestWithMonitor extends DTRequest {

    //---------------- method doWork ----------------//
    public final void doWork() throws PssInternalException {
        DTMonitor.enterCritical();
        try {
            doWorkWithMonitor();
            DTMonitor.leaveCritical();
        } catch (Throwable e) {
            DTMonitor.leaveCritical();
            // Every Throwable, errors included, is wrapped in an InfraException after the monitor
            // is released.
            throw new InfraException(e, "error in request");
        }
    }

    //---------------- method doWorkWithMonitor ----------------//
    public abstract void doWorkWithMonitor() throws PssInternalException;

}
