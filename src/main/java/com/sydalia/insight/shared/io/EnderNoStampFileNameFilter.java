/*
 * Accepts a name that passes the suffix check only when no sibling file exists whose name has that
 * suffix swapped for stampEnder.
 */
package com.sydalia.insight.shared.io;

import java.io.File;

public class EnderNoStampFileNameFilter extends EnderFileNameFilter{

    private String stampEnder = "";

    public EnderNoStampFileNameFilter(String ender, String stampEnder){
        super(ender);
        this.stampEnder=stampEnder;
    }

    public boolean accept (File dir, String name) {
        boolean ret = super.accept(dir,name);
        if(ret){
            // Example: ender ".dat", stampEnder ".ok", name "a.dat" checks dir/"a.ok". The cut is
            // made on the original name, so its case is kept.
            String searchFileStr = name.substring(0, name.length() - ender.length()) + stampEnder;
            File searchFile = new File(dir,searchFileStr);
            if(!searchFile.exists()) return true;
            return false;
        }
        return ret;
    }
}
