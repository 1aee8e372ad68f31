/*
 * Waits ten seconds, then takes each ".pok" token in the list, parses its ".prf" data file, and
 * moves the data file to the in-load directory, or to the error directory if parsing or moving
 * fails. The ".xip" marker for each file is created by the caller before queuing, and the finally
 * block removes it whether the file succeeds or fails.
 */
package com.sydalia.insight.loading.fwr2;

import com.sydalia.insight.commonutils.GeneralUtil;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class Fwr2TimesliceTask implements Runnable {

    private Instance instance;

    private List filesToLoad;

    public Fwr2TimesliceTask(Instance instance, List filesToLoad) {
      this.instance = instance;
      this.filesToLoad = filesToLoad;
    }

    public void run() {
      try{
        // A fixed pause before touching any file; an interrupt is swallowed and the task goes on.
        Thread.sleep(10000);
      }
      catch (Exception e) {}
      Iterator filesItr = filesToLoad.iterator();
      while (filesItr.hasNext()) {
        File xokFileToLoad = (File)filesItr.next();
        // Only the length of "pok" is stripped before "prf" is appended, so "a_b.pok" gives
        // "a_b.prf".
        File fileToLoad = Fwr2Utils.getFileFromTok(xokFileToLoad, "pok", "prf");

        PsiLog.logDebug(PsiConstants.PSI_FWR2_DBG,"3010238",fileToLoad.getName());

        try {
          HandleDataFiles dataFile = new HandleDataFiles(fileToLoad.getPath());
          dataFile.parse();
          // The token is deleted only after a successful parse and before the move, so a parse
          // failure leaves it for moveToErrorFile to delete.
          GeneralUtil.safeDelete(xokFileToLoad);
          Fwr2Utils.moveToInLoad(fileToLoad, dataFile);
        }catch (Exception e) {
          try {
            Fwr2Utils.moveToErrorFile(fileToLoad,xokFileToLoad);
            PsiLog.logError("3010229",e);
          } catch (Exception e2) {}
        }  finally {
          // The marker name comes from the shared base name, so "a_b.prf" clears "a_b.xip", the
          // same marker created for "a_b.pok".
          Fwr2Utils.deleteInProcessFile(fileToLoad);
        }

        PsiLog.logDebug(PsiConstants.PSI_FWR2_DBG,"3010239",fileToLoad.getName());
        }
    }
}
