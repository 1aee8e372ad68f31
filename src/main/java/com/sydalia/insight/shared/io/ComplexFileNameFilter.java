/*
 * Holds an ordered list of FilenameFilter objects and lets subclasses combine their verdicts.
 * complexAccept runs every filter on the same directory and name, in list order, and returns one
 * boolean per filter; subclasses reduce that array in accept. getFilteredMaxSizeFileList looks
 * through the list to report files that a size filter rejected.
 */
package com.sydalia.insight.shared.io;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class
ComplexFileNameFilter implements FilenameFilter {

    private List filters = new ArrayList();

    public ComplexFileNameFilter(FilenameFilter [] inFilters){
        // Arrays.asList gives a fixed-size list backed by the array, so calling addFilter on a
        // filter built this way throws UnsupportedOperationException.
        filters = Arrays.asList(inFilters);
    }

    public ComplexFileNameFilter(List inFilters){
        // Keeps the caller's list itself, so later changes to that list change this filter.
        filters = inFilters;
    }

    public void addFilter(FilenameFilter filter){
        filters.add(filter);
    }

    public int getSize(){
        return filters.size();
    }

    public abstract boolean accept(File dir, String name);

    public Iterator getFilters(){
        return filters.iterator();
    }

    /**
     * Only the first MaxSizeFileNameFilter in the list is consulted; with none, an empty array is
     * returned.
     */
    public File[] getFilteredMaxSizeFileList() {

        Object o = null;
        Iterator i = this.getFilters();
        while (i.hasNext()){
            o = i.next();
            if(o instanceof MaxSizeFileNameFilter){
                return ((MaxSizeFileNameFilter)o).getFilteredMaxSizeFileList();
            }
        }
        return new File[0];
    }

    protected boolean[] complexAccept(File dir, String name){
        // res[i] holds the verdict of the i-th filter; an empty list yields an empty array.
        boolean res[] = new boolean[getSize()];
        FilenameFilter	filter = null;
        int counter = 0;

        Iterator i = filters.iterator();
        while (i.hasNext()) {
            filter = ((FilenameFilter)i.next());
            res[counter] = filter.accept(dir, name) ;
            counter++;
        }
        return res;
    }
}
