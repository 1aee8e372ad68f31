/*
 * Accepts names that contain the configured substring, comparing case-sensitively; a null or empty
 * substring accepts every name.
 */
package com.sydalia.insight.shared.io;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filters files by contains string.
 *
 */
public class ContainsFileNameFilter implements FilenameFilter{

    private String contains = "";

    public ContainsFileNameFilter(String contains){
        this.contains=contains;
    }

    public boolean accept (File dir, String name) {
        // indexOf returns -1 when the substring is absent, which is the only case that rejects.
        if(contains != null && contains.length() > 0 && name.indexOf(contains) < 0) return false;
        return true;
    }

}
