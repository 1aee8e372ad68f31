/*
 * A single shared factory builds ComplexFileNameFilter instances for recurring jobs: selecting old
 * files by a cutoff time, files with a suffix, unpaired data and stamp files, and files ready for
 * processing. Each method packs leaf filters into an AND or OR combinator. The many
 * getToOkFileFilter overloads all delegate to the seven-argument form and fill in defaults that
 * switch individual checks off. The cutoff values come from Env settings that are read once, when
 * the class loads.
 */
package com.sydalia.insight.shared.io;

import com.sydalia.insight.globalParams.Env;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ComplexFileNameFilterFactory {

    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls share
     * one instance.
     */
    private static ComplexFileNameFilterFactory complexFileNameFilterFactory = null;
    /**
     * MaxSizeFileNameFilter checks only when maxSize is positive, so -1 turns the size check off.
     */
    private static long DEFAULT_MAX_SIZE = -1;
    /**
     * Used for both timeDiff and currentTime, so TimeDiffFileNameFilter tests 0 >= lastModified
     * and rejects only files that report a lastModified of 0.
     */
    private static long DEFUALT_TIME_DIFF = 0;
    /**
     * The default is 24*60*60*1000*10 = 864,000,000 ms, which still fits in int arithmetic; it is
     * passed unchanged to OlderThanFileNameFilter as the cutoff time.
     */
    private static long oldTime = Env.get("old-data-to-delete-time",24*60*60*1000 * 10);
    /**
     * The default is 2,592,000,000 ms, which is above Integer.MAX_VALUE, so the 24L keeps the
     * multiplication in long.
     */
    private static long oldErrorTime = Env.get("old-error-data-to-delete-time", 24L*60*60*1000 * 30);

    private ComplexFileNameFilterFactory(){}

    public static synchronized ComplexFileNameFilterFactory getInstance(){
        if(complexFileNameFilterFactory==null){
            complexFileNameFilterFactory = new ComplexFileNameFilterFactory();
        }
        return complexFileNameFilterFactory;
    }

    /**
     * A single filter is wrapped in an AND so that callers always get the ComplexFileNameFilter
     * type.
     */
    public ComplexFileNameFilter getOldFileFilter(long olderThan){
        List filterList = new java.util.ArrayList();
        filterList.add(new OlderThanFileNameFilter(olderThan));

        return new ComplexFileNameFilterAND(filterList);
    }

    public ComplexFileNameFilter getOldFileFilter(){
        return getOldFileFilter(oldTime);
    }

    public ComplexFileNameFilter getOldErrorFileFilter(){
        return getOldFileFilter(oldErrorTime);
    }

    public ComplexFileNameFilter getInvalidEnderFileFilter(String ender){
        List filterList = new java.util.ArrayList();
        filterList.add(new EnderFileNameFilter(ender));

        return new ComplexFileNameFilterAND(filterList);
    }

    /**
     * Mirrored checks joined by OR: with data ".dat" and stamp ".ok", "a.dat" passes when "a.ok"
     * is missing, and "a.ok" passes when "a.dat" is missing.
     */
    public ComplexFileNameFilter getInvalidFileFilter(String dataEnder, String stampEnder){
        List filterList = new java.util.ArrayList();
        filterList.add(new EnderNoStampFileNameFilter(dataEnder, stampEnder));
        filterList.add(new EnderNoStampFileNameFilter(stampEnder, dataEnder));

        return new ComplexFileNameFilterOR(filterList);
    }

    /**
     * All six checks must pass. Empty starter, ender, excludeEnder or contains strings turn off
     * the matching check. Because every filter runs, the size filter records oversized files even
     * when another check rejects them.
     */
    public ComplexFileNameFilter getToOkFileFilter(String starter, String ender, long timeDiff, long currentTime, long maxSize, String excludeEnder, String contains){
        List filterList = new java.util.ArrayList();
        filterList.add(new StarterFileNameFilter(starter));
        filterList.add(new EnderFileNameFilter(ender));
        filterList.add(new TimeDiffFileNameFilter(timeDiff, currentTime));
        filterList.add(new MaxSizeFileNameFilter(maxSize));
        filterList.add(new NotExistsEnderFileNameFilter(excludeEnder));
        filterList.add(new ContainsFileNameFilter(contains));

        return new ComplexFileNameFilterAND(filterList);
    }

    /**
     * Only the suffix check applies here; the time check gets zeros and the size check gets -1.
     */
    public ComplexFileNameFilter getToOkFileFilter(String ender){
        return getToOkFileFilter("", ender, DEFUALT_TIME_DIFF, DEFUALT_TIME_DIFF, DEFAULT_MAX_SIZE, "", "");
    }

    public ComplexFileNameFilter getToOkFileFilter(long maxSize, String ender){
        return getToOkFileFilter("", ender, DEFUALT_TIME_DIFF, DEFUALT_TIME_DIFF, maxSize, "", "");
    }

    public ComplexFileNameFilter getToOkFileFilter(long maxSize, String ender, String excludeEnder){
        return getToOkFileFilter("", ender, DEFUALT_TIME_DIFF, DEFUALT_TIME_DIFF, maxSize, excludeEnder, "");
    }

    public ComplexFileNameFilter getToOkFileFilter(String starter, String ender){
        return getToOkFileFilter(starter, ender, DEFUALT_TIME_DIFF, DEFUALT_TIME_DIFF, DEFAULT_MAX_SIZE, "", "");
    }

    public ComplexFileNameFilter getToOkFileFilter(String starter, String ender, String contains){
        return getToOkFileFilter(starter, ender, DEFUALT_TIME_DIFF, DEFUALT_TIME_DIFF, DEFAULT_MAX_SIZE, "", contains);
    }

    /**
     * The current time is taken once, when the filter is built, so every later accept call
     * compares against that same moment.
     */
    public ComplexFileNameFilter getToOkFileFilter(String ender, long timeDiff){
        return getToOkFileFilter("", ender, timeDiff, new Date().getTime(), DEFAULT_MAX_SIZE, "", "");
    }

    public ComplexFileNameFilter getToOkFileFilter(String ender, long timeDiff, long maxSize){
        return getToOkFileFilter("", ender, timeDiff, new Date().getTime(), maxSize, "", "");
    }

    public ComplexFileNameFilter getToOkFileFilter(String starter, String ender, long timeDiff){
        return getToOkFileFilter(starter, ender, timeDiff, new Date().getTime(), DEFAULT_MAX_SIZE, "", "");
    }
}
