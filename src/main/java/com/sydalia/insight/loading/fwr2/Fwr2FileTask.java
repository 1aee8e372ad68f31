/*
 * Runs the load of one data file in a worker thread. It derives the XML file from its "xok" marker
 * file, parses it through HandleDataFiles, and on success deletes the marker and moves the XML
 * into the in-load area. On a general failure the files are moved aside as errors. In every case
 * the in-process file is cleared at the end.
 */
package com.sydalia.insight.loading.fwr2;

import com.sydalia.insight.commonutils.GeneralUtil;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.shared.InsightWarningException;

import java.io.File;

public class Fwr2FileTask implements Runnable {

  private String threadName = "Fwr2-Thread";
  private File xokFileToLoad;

  public Fwr2FileTask(File xokFileToLoad) {
    this.xokFileToLoad = xokFileToLoad;
        PsiLog.logDebug(PsiConstants.PSI_FWR2_DBG,"New Fwr2FileTask "+xokFileToLoad.getName());

  }


  public void run() {

    // Renames the running thread so that log entries from it are identifiable.
    Thread.currentThread().setName( threadName );

    //get xml filename from file
     File xmlFileToLoad = Fwr2Utils.getFileFromTok(
        xokFileToLoad, "xok","xml");

    PsiLog.logDebug(PsiConstants.PSI_FWR2_DBG,"3010238",xmlFileToLoad.getName());

    try
    {
  		HandleDataFiles dataFile = new HandleDataFiles(xmlFileToLoad.getPath());
    	dataFile.parse();

    	// move the parsed file to the inLoad directory
    	GeneralUtil.safeDelete(xokFileToLoad);
    	// Runs only after the marker is deleted and parsing has succeeded.
    	Fwr2Utils.moveToInLoad(xmlFileToLoad, dataFile);

    }

    catch( InsightWarningException iwe ){
      // A warning is only logged; neither file is moved to the error area.
      PsiLog.logError("3010229",iwe);
    }
    catch( Exception e ) {
      try {
        Fwr2Utils.moveToErrorFile(xmlFileToLoad, xokFileToLoad);
        PsiLog.logError("3010229",e);
      }
      catch( Exception e1 ) {
      }
    }

    finally {
      // Runs on success, on a warning and on a failure alike.
      Fwr2Utils.deleteInProcessFile(xmlFileToLoad);
    }
            PsiLog.logDebug(PsiConstants.PSI_FWR2_DBG,"3010239",xmlFileToLoad.getName());

  }
}
