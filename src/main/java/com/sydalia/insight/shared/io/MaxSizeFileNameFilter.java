/*
 * Rejects a name when a sibling file with the same base name and an ".xml" extension exists and is
 * larger than maxSize bytes. Each rejection logs a warning and adds the file to a list that
 * getFilteredMaxSizeFileList returns.
 */
package com.sydalia.insight.shared.io;

import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.StringUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class MaxSizeFileNameFilter implements FilenameFilter{

    private long maxSize = -1;
    /**
     * Grows on every rejecting accept call of this instance and is never cleared, so listing the
     * same directory twice records the same files twice.
     */
    private List filteredMaxSizeFiles = new ArrayList();

    public MaxSizeFileNameFilter(long maxSize){
        this.maxSize=maxSize;
    }

    public boolean accept (File dir, String name) {

        // A maxSize of zero or below turns the check off, as with the factory default of -1.
        if(maxSize > 0){
           // A result above 0 skips names without a dot and names whose only dot is the first
           // character.
           if(name.lastIndexOf('.') > 0){
               File xmlFile = new File(dir, name.substring(0, name.lastIndexOf('.')) + ".xml");
               if(xmlFile.exists()){
                   if(maxSize < xmlFile.length()){
                       // maxSize/1000 uses integer division, for example 2,500,000 becomes "2500".
                       PsiLog.logWarning(StringUtils.replaceParam("3010254", String.valueOf(maxSize/1000)));
                       File currFile = new File(dir, name);
                       filteredMaxSizeFiles.add(currFile);
                       return false;
                   }
               }
           }
        }
        return true;
    }

    public File[] getFilteredMaxSizeFileList(){
        return (File[])filteredMaxSizeFiles.toArray(new File[0]);
    }
}
