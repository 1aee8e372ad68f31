/*
 * Configures the folder-file check inherited from FilesInFolderSuperValidityCheck for xml files
 * with the TAC_ prefix in the load folder. The folder, aging time and minimum file count come from
 * Env, with built-in defaults.
 */
package com.sydalia.insight.focalManager.controller;

import com.sydalia.insight.globalParams.Env;
import com.sydalia.shared.util.string.EnhancedString;

import org.jdom.Element;

/**
 * <p/>
 * Validity IV for TAC load problems
 * <p/>
 */
class SevereTACLoadProblemsValidityCheck extends FilesInFolderSuperValidityCheck
{
  public SevereTACLoadProblemsValidityCheck()
  {
    fileExtension = "xml";
    fileStarter = EnhancedString.lower("TAC_");
    folderPath = Env.get("load-files-path", "products/insight/FocalPoint/data_files/load/");
    filesAgingTime = Env.get("severe-tac-aged-files-time", 1000 * 60 * 60 * 24 * 7);
    minNumOfErrfiles = Env.get("severe-tac-min-files", 10);
  }

  public SevereTACLoadProblemsValidityCheck(Element checkElm)
  {
    // Both constructors set the same five fields. This one sets them after super(checkElm), so
    // these values override any the superclass sets there.
    super(checkElm);
    fileExtension = "xml";
    fileStarter = EnhancedString.lower("TAC_");
    folderPath = Env.get("load-files-path", "products/insight/FocalPoint/data_files/load/");
    filesAgingTime = Env.get("severe-tac-aged-files-time", 1000 * 60 * 60 * 24 * 7);
    minNumOfErrfiles = Env.get("severe-tac-min-files", 10);
  }
}
