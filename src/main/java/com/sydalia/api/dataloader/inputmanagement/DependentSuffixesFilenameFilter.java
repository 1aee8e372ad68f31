/*
 * Accepts a file when its name, passed through EnhancedString.lower, ends with any suffix from the
 * files/dependent-file-ext list. The suffixes are compared exactly as stored, and the loop stops
 * at the first match.
 */
package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;

public class DependentSuffixesFilenameFilter implements java.io.FilenameFilter, Configurable
{
    private String extentions[];

    public DependentSuffixesFilenameFilter()
    {}

    public DependentSuffixesFilenameFilter(String extentionsIn[])
    {
        extentions = extentionsIn;
    }

    public void init(Conf conf)
    {
        extentions = conf.getConf("files").getStringArray("dependent-file-ext", "extention");
    }

    public boolean accept(File dir, String name)
    {
        boolean rc = false;
        String lowerName = EnhancedString.lower(name);
        // With an empty suffix list, no file is accepted.
        for(int i = 0; !rc && i < extentions.length; i++)
            if(lowerName.endsWith(extentions[i]))
                rc = true;

        return rc;
    }
}
