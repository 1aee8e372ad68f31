/*
 * Accepts a file only while lastModified + timeDiff is later than currentTime, that is, when it
 * was modified less than timeDiff ms before currentTime.
 */
package com.sydalia.insight.shared.io;

import java.io.File;
import java.io.FilenameFilter;

public class TimeDiffFileNameFilter implements FilenameFilter {

    private long timeDiff = 0;
    private long currentTime = 0;

    public TimeDiffFileNameFilter(long timeDiff, long currentTime) {
        this.timeDiff = timeDiff;
        this.currentTime = currentTime;
    }

    public boolean accept (File dir, String name) {

        File currFile = new File(dir, name);

        // Example: currentTime 10,000, timeDiff 3,000, modified at 8,000 gives 11,000, which is
        // later, so the file is accepted. A missing file reports lastModified 0, so it is rejected
        // whenever currentTime >= timeDiff.
        if(currentTime >= (currFile.lastModified() + timeDiff)){
            return false;
        }
        return true;
    }
}
