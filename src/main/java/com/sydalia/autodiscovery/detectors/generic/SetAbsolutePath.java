package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.shared.util.FileUtils;

import org.jdom.Element;

/**
 * Makes a file name absolute by placing it under the first listed folder, using the target OS path
 * separator.
 */
public class SetAbsolutePath extends AbstractCommand {

   public static final String FOLDER = "folder";
   public static final String FILE = "file";

   public SetAbsolutePath(AbstractCommand parentCommand, Element commandElement, int commandChildIndex)
           throws GenericDetectorException {

      super(parentCommand, commandElement, commandChildIndex);
   }

   protected void initMetaData(Element commandElement) {
      super.initMetaData(commandElement);

       // Marks the folder parameter as a collection, which run0 reads as a comma-separated list.
       m_paramsMetaData.setParamIsCollection(FOLDER, true);
   }

   public CommandOutput run0(String targetHostName, String targetOSType, int currInstanceIndex) {

      CommandOutput commandOutput = null;

      String origFileName = getParam(FILE);
      String foldersParam = getParam(FOLDER);
      // Only folders[0] is used. split never returns an empty array, so the length check fails
      // only when the parameter is absent; an empty parameter yields an empty first folder.
      String[] folders = foldersParam == null ? new String[0] : foldersParam.split(",");
      String absolutePath = null;
      String pathDelim;

      String filePrefix = FileUtils.getFilePrefix(origFileName);
      if (filePrefix.equals("")) {
         // We only have a relative name, so modify it to be an absolute name

         if (folders.length > 0) {
            if ("windows".equals(targetOSType)) {
               pathDelim = "\\";
            }
            else {
               pathDelim = "/";
            }

            // Avoids doubling the separator when the folder already ends with one, e.g.
            // "C:\\data\\" and "a.txt" give "C:\\data\\a.txt".
            if (folders[0].endsWith(pathDelim)) {
               absolutePath = folders[0] + origFileName;
            }
            else {
               absolutePath = folders[0] + pathDelim + origFileName;
            }
         }
      }
      else {
         // The path is absolute, so just write it out as it is
         absolutePath = origFileName;
      }
      // No output when no absolute path could be formed.
      if (absolutePath != null) {
         commandOutput = getNewCommandOutput();
         commandOutput.addCurrInstanceProperties(new String[]{absolutePath});
      }

      return commandOutput;
   }
}
