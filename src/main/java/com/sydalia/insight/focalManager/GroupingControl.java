package com.sydalia.insight.focalManager;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.focalManager.controller.Controller;
import com.sydalia.insight.grouping.InterfaceWithProduct;
import com.sydalia.shared.util.logger.Logger;

/**
 * Gives the grouping service its logger, its on/off state and a way to report failures to the
 * controller.
 */
public class GroupingControl implements InterfaceWithProduct {
  public Logger getLogger() {
      return PsiLog.getLogger("grouping");
  }

  /**
   * @return boolean : true, if the grouping service should run in this cycle of load.
   */
  public boolean isGroupingEnabled() {
    // Grouping runs only when focal is up and the component is enabled; any error means disabled,
    // and only InsightException is logged.
    try {
        if (!Controller.getInstance().isFocalUp()) return false;
        if (Controller.getInstance().isComponentEnaled("grouping")) return true;
        else return false;
    } catch (InsightException e) {
        PsiLog.logError("3010393", e);
        return false;
    } catch (Exception e) {
        return false;
    }
  }

  /**
    * Requests the controller to run its checks when the grouping run failed with an exception.
    *
    * @param srcTable the source table of the grouping run.
    * @param dstTable the destination table of the grouping run.
    * @param rc - indicates if the grouping run succeeded.
    * @param caughtExc - Exception object caught while handling data in grouping
    */
  public void reportRunResults(String srcTable, String dstTable, boolean rc, Exception caughtExc) {
    // Checks are requested only for a failed run that carries an exception. Errors from the
    // request are dropped so they never reach the grouping caller.
    if ((rc==false) && ((caughtExc !=null))){
        try {
            Controller.getInstance().requestToRunChecks();
        } catch (Exception e) {
        }
    }
  }
}
