package com.sydalia.ifweb.ivp.function;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.ifweb.ivp.Result;

import java.io.File;

/**
 * This class provides the actual functionality of counting the management<br>
 * file's number of files<br><br>
 * 
 * Based on the result, it will check if it exceeded a pre-defined number<br>
 *
 */
public class FileCount extends AbstractFileFunction 
{
    
    protected long max;
    
    /**
     * Loads the check configuration
     */
    @Override
    public void init(Conf configuration) throws Exception 
    {
        super.init(configuration);
        max = configuration.getLong("max-number-of-files");
    }

    /**
     * Performs the check
     */
    @Override
    public Result check() 
    {
        File testDir = new File(path);
        // A missing path or a non-directory gives null and counts as 0 files. The directory is
        // listed twice.
        long amount = (testDir.listFiles() == null) ? 0 : testDir.listFiles().length;
        // Reaching max fails, e.g. max 500 with 500 files.
        processResult(amount < max);
        this.result.addParam("Files", amount);
        return this.result;
    }
}
