/*
 * Accepts names whose EnhancedString.lower form starts with the configured prefix; an empty prefix
 * accepts every name.
 */
package com.sydalia.insight.shared.io;

import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;
import java.io.FilenameFilter;

public class StarterFileNameFilter implements FilenameFilter {

    private String starter = "";

    public StarterFileNameFilter(String starter) {
        this.starter = starter;
    }

    public boolean accept(File dir, String name) {
            String lowerName = EnhancedString.lower(name);
            // Only the name goes through EnhancedString.lower; starter is compared exactly as
            // given.
            if (starter.length() > 0 && !lowerName.startsWith(starter)) return false;
            return true;
    }
}
