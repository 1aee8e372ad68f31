/*
 * Orders SQLContributor objects by duration, longest first: comparing 40 with 10 gives -1, so 40
 * sorts ahead, and equal durations give 0.
 */
package com.sydalia.javaperf.lib.aggregator;

import java.util.Comparator;

class SqlTimeComparator implements Comparator {
    public int compare (Object a, Object b) {
        double duration1=((SQLContributor)a).duration,duration2 = ((SQLContributor)b).duration;
        
        if (duration1>duration2)
            return -1;
        else
        if (duration1<duration2)
            return 1;
        else
             return 0;
        }
}
