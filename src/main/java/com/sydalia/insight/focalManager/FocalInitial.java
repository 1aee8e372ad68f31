/*
 * Prepares the server at startup. If the controller has the "init" component enabled, it empties
 * two temporary tables and runs a predefined status-cleaning query. It then always removes invalid
 * and old data files from the data directories. Those directories come from Env settings with
 * built-in defaults.
 */
package com.sydalia.insight.focalManager;

import com.sydalia.insight.commonutils.GeneralUtil;
import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.focalManager.controller.Controller;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.shared.io.ComplexFileNameFilter;
import com.sydalia.insight.shared.io.ComplexFileNameFilterFactory;
import com.sydalia.shared.util.xml.XmlAnswer;

import org.jdom.Document;

public class FocalInitial {
/*cleans temp tables and deletes invalid and old data files when insight starts*/	
	
	public void initialize() throws Exception {
		 // The truncations run outside the try. An exception from either one leaves initialize
		 // before the file deletion runs.
		 if (Controller.getInstance().isComponentEnaled("init"))
     {
		

			//clean temp tables at server start up
			QueryUtil.truncteTable("PS_ISTT_TEMP_TABLE");
			QueryUtil.truncteTable("PS_ISBT_BLTEMP_TABLE");
    
      try{ 
        // The response is checked for errors at every level. A failure is logged with the query
        // name, query file and project code, and startup continues.
        Document pwResponse = QueryUtil.execPredefinedQuery("PA-clean-status-table", "ps_ispa_predefined_queries.xml", "IS", true);
        XmlAnswer.checkNoErrorAllLevels(pwResponse.getRootElement());
      }catch(Exception e){ 
        PsiLog.logError(new PsiLogMsg("3010047","PA-clean-status-table","ps_ispa_predefined_queries.xml","IS"), e);
      }
		 }
    
    // This runs whether or not the "init" component is enabled.
    deleteInvalidFiles();
	}    

  
  private void deleteInvalidFiles() throws InsightException {
    // Each directory comes from its Env key and falls back to the default path. The sdk path is
    // fixed and has no Env key.
    String fwrDir = Env.get("fwr2-input-files-path", "products/insight/FocalPoint/data_files/fwr/");
    String sdkPath = "products/insight/FocalPoint/data_files/sdk/";
    String loadDir = Env.get("load-files-path", "products/insight/FocalPoint/data_files/load/");
    String tacDir = Env.get("tac-input-files-path", "products/insight/FocalPoint/data_files/tac/");
    String errorPath = Env.get("error-files-path", "products/insight/FocalPoint/data_files/error/");
    
    // Each filter is created once per call through the shared factory instance. The xml/xok and
    // tac/tok pairs use the invalid-file filter, and xip uses the ender-based one.
    ComplexFileNameFilter cfnInvalidXmlXok = ComplexFileNameFilterFactory.getInstance().getInvalidFileFilter("xml", "xok");
    ComplexFileNameFilter cfnXip = ComplexFileNameFilterFactory.getInstance().getInvalidEnderFileFilter("xip");
    ComplexFileNameFilter cfnInvalidTacTok = ComplexFileNameFilterFactory.getInstance().getInvalidFileFilter("tac", "tok");
    ComplexFileNameFilter cfnOld = ComplexFileNameFilterFactory.getInstance().getOldFileFilter();
    
    // The invalid-file filters run before the age filter. Only the sdk path is scanned through its
    // subdirectories, and there only for xip files.
    GeneralUtil.deleteFiles(new String[] {fwrDir, loadDir}, cfnInvalidXmlXok);
    GeneralUtil.deleteFiles(fwrDir, cfnXip);
    GeneralUtil.deleteFilesInSubDir(sdkPath, cfnXip);
    GeneralUtil.deleteFiles(tacDir, cfnInvalidTacTok);
    
    GeneralUtil.deleteFiles(new String[] {fwrDir, loadDir, tacDir}, cfnOld);
    
    // The error directory gets its own old-error filter, which replaces the general old-file
    // filter in the same variable.
    cfnOld = ComplexFileNameFilterFactory.getInstance().getOldErrorFileFilter();
    GeneralUtil.deleteFiles(errorPath, cfnOld);
  }
}
