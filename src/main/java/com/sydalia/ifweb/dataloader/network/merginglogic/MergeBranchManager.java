/*
 * Merges every branch held by the inherited branchHolder and keeps a shared set of URLs to ignore.
 * merge walks the entries, removes branches that report isTimeToDie, and gathers the records
 * returned by each ready branch into one list. init hashes each configured URL and sorts the
 * hashes so isUrlToIgnore can binary search them.
 */
package com.sydalia.ifweb.dataloader.network.merginglogic;

import com.sydalia.api.dataloader.outputmanager.BranchManager;
import com.sydalia.api.sharedutil.configuration.Conf;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MergeBranchManager extends BranchManager {

    /**
     * Static, so shared by every manager and branch. Only hash codes are kept, so any URL with an
     * equal String hashCode counts as listed.
     */
    protected static transient int[] urlToIgnore = null;

    public boolean isSizeOverflow() {
        return false;
    }

    public void init(Conf conf) {
        super.init(conf);
        // If no array is returned, any earlier ignore set stays in place.
        String urls[] = conf.getStringArray("url-to-ignore", "url");
        if (urls != null) {
            urlToIgnore = new int[urls.length];
            for (int i = 0; i < urls.length; i++) {
                urlToIgnore[i] = urls[i].hashCode();
            }
            // Sorting is required for the binary search in isUrlToIgnore.
            Arrays.sort(urlToIgnore);
        }
    }

    public List merge() {
        LinkedList urlRecords = new LinkedList();
        for (Iterator entries = branchHolder.entrySet().iterator(); entries.hasNext();) {
            Map.Entry entry = (Map.Entry) entries.next();
            MatcherBranchInterface currBranch = (MatcherBranchInterface) entry
                .getValue();

            if (currBranch.isTimeToDie()) {
                // Removing through the iterator lets the map change during the walk.
                entries.remove();
                continue;
            }

            if (currBranch.isReadyForMerge(entry.getKey())) {
                urlRecords.addAll(currBranch.merge());
            }
        }
        return urlRecords;
    }

    public static boolean isUrlToIgnore(String url) {
        // Returns false until init has set the array.
        return urlToIgnore != null && Arrays.binarySearch(urlToIgnore, url.hashCode()) >= 0;
    }

}
