/*
 * Configures the folder-file check inherited from FilesInFolderSuperValidityCheck to look at xml
 * files starting with the SMARTLINK_ prefix in the load folder. Its thresholds are read from Env.
 */
package com.sydalia.insight.focalManager.controller;

import com.sydalia.insight.globalParams.Env;
import com.sydalia.shared.util.string.EnhancedString;

import org.jdom.Element;

/**
 * <p/>
 * Validity IV for Smartlink load problems
 * <p/>
 */
class SevereSmartlinkLoadProblemsValidityCheck extends FilesInFolderSuperValidityCheck
{
  public SevereSmartlinkLoadProblemsValidityCheck()
  {
    fileExtension = "xml";
    fileStarter = EnhancedString.lower("SMARTLINK_");
    folderPath = Env.get("load-files-path", "products/insight/FocalPoint/data_files/load/");
    // The default 1000 * 60 * 60 * 24 * 7 is 604,800,000, seven days' worth of milliseconds. The
    // Env keys are the severe-tac ones shared with the TAC check, so a setting there applies to
    // both.
    filesAgingTime = Env.get("severe-tac-aged-files-time", 1000 * 60 * 60 * 24 * 7);
    minNumOfErrfiles = Env.get("severe-tac-min-files", 10);
  }

  public SevereSmartlinkLoadProblemsValidityCheck(Element checkElm)
  {
    super(checkElm);
    fileExtension = "xml";
    fileStarter = EnhancedString.lower("SMARTLINK_");
    folderPath = Env.get("load-files-path", "products/insight/FocalPoint/data_files/load/");
    filesAgingTime = Env.get("severe-tac-aged-files-time", 1000 * 60 * 60 * 24 * 7);
    minNumOfErrfiles = Env.get("severe-tac-min-files", 10);
  }
}
