/*
 * Accepts names whose EnhancedString.lower form ends with the configured suffix; an empty suffix
 * accepts every name.
 */
package com.sydalia.insight.shared.io;

import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;
import java.io.FilenameFilter;

public class EnderFileNameFilter implements FilenameFilter{

    /**
     * Protected because EnderNoStampFileNameFilter uses its length to cut the suffix off the name.
     */
    protected String ender = "";

    public EnderFileNameFilter(String ender){
        this.ender=ender;
    }

    public boolean accept (File dir, String name) {
        String lowerName = EnhancedString.lower(name);
        // Only the name goes through EnhancedString.lower; ender is compared exactly as given.
        if(ender.length() > 0 && !lowerName.endsWith(ender)) return false;
        return true;
    }

}
