/*
 * Accepts a name when at least one wrapped filter accepts it, by reducing the per-filter results
 * from complexAccept with logical OR.
 */
package com.sydalia.insight.shared.io;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class ComplexFileNameFilterOR extends ComplexFileNameFilter {

    public ComplexFileNameFilterOR(FilenameFilter [] inFilters){
        super(inFilters);
    }

    public ComplexFileNameFilterOR(List inFilters){
        super(inFilters);
    }

    public boolean accept (File dir, String name) {
        boolean ret = false;
        boolean res[] = complexAccept(dir, name);
        // There is no early exit, because complexAccept has already evaluated every filter; an
        // empty list yields false.
        for(int i = 0; i < res.length; i++){
            ret = ret || res[i];
        }
        return ret;
    }
}
