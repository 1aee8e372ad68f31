/*
 * Accepts a name only when every wrapped filter accepts it, by reducing the per-filter results
 * from complexAccept with logical AND.
 */
package com.sydalia.insight.shared.io;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class ComplexFileNameFilterAND extends ComplexFileNameFilter {

    public ComplexFileNameFilterAND(FilenameFilter [] inFilters){
        super(inFilters);
    }
    public ComplexFileNameFilterAND(List inFilters){
        super(inFilters);
    }

    public boolean accept (File dir, String name) {
        boolean ret = true;
        boolean res[] = complexAccept(dir, name);
        // All filters have already run before this loop, so side effects such as size recording
        // happen even after a rejection; an empty list yields true.
        for(int i = 0; i < res.length; i++){
            ret = ret && res[i];
        }
        return ret;
    }
}
