/*
 * Rejects an existing file whose last-modified time is later than olderThanTime, which is compared
 * as an absolute millisecond timestamp; a zero or negative cutoff, or a missing file, accepts.
 */
package com.sydalia.insight.shared.io;

import java.io.File;
import java.io.FilenameFilter;

public class OlderThanFileNameFilter implements FilenameFilter {

    private long olderThanTime = 0;

    public OlderThanFileNameFilter(long olderThanTime) {
        this.olderThanTime = olderThanTime;
    }

    public boolean accept (File dir, String name) {

        File currFile = new File(dir, name);

        if(olderThanTime > 0 && currFile.exists()) {
            // Example: with a cutoff of 1,000, a file modified at 1,500 is rejected and one
            // modified at 1,000 is accepted.
            if(currFile.lastModified() > olderThanTime){
                return false;
            }
        }
        return true;
    }
}
