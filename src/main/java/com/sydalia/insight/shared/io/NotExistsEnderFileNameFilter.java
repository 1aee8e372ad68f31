package com.sydalia.insight.shared.io;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filters files by no exist ender specified in the parameters.
 *
 */

public class NotExistsEnderFileNameFilter implements FilenameFilter {

    private String excludeEnder = "";

    public NotExistsEnderFileNameFilter(String excludeEnder) {
        this.excludeEnder = excludeEnder;
    }

    public boolean accept (File dir, String name) {

        // names without an extension have no counterpart to exclude
        if(excludeEnder != null && excludeEnder.length() > 0 && name.lastIndexOf('.') >= 0) {
            File exludedFile = new File(dir,name.substring(0, name.lastIndexOf('.')) + "." + excludeEnder);
            if(exludedFile.exists()){
                return false;
            }
        }
        return true;
    }
}
