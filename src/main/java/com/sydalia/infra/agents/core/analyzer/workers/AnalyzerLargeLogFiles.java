/*
 * Flags every file whose size exceeds a megabyte limit, anywhere under a configured folder. The
 * limit comes from an optional setting. checkFileSize descends into each subdirectory and adds a
 * separate message for each oversized entry, so one run can add many messages.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.File;

public class AnalyzerLargeLogFiles extends AbstractRemoteIvpAnalyzer
{
    private String m_folder;
    private long m_maxSizeMega;
    
    public AnalyzerLargeLogFiles() 
    {
    }

    @Override
    public void analyzeOnLocalMachine() throws PssInternalException
    {
        m_folder = getSettings().getSetting("folder", true);
        Long maxSizeMega = getSettings().getSettingLong("max-size-mega", false);
        // without the optional setting, no file is too large
        m_maxSizeMega = maxSizeMega != null ? maxSizeMega : Long.MAX_VALUE / (1024 * 1024);
        doWork();
    }
    
    private void doWork() throws PssInternalException
    {
        File folder = new File(m_folder);
        checkFileSize(folder);
    }
    
    /**
     * A missing or unreadable folder yields no listing and is skipped.
     */
    private void checkFileSize(File folder) throws PssInternalException 
    {
        File[] children = folder.listFiles();
        if (children == null)
        {
            return;
        }
        for (File child : children)
        {
            if (child.isDirectory())
            {
                checkFileSize(child);
            }
            // A limit of 100 gives 100 * 1024 * 1024 = 104857600 bytes, and only a strictly larger
            // length is reported.
            if (child.length() > m_maxSizeMega * 1024 * 1024)
            {
                addErrorMessage(child.getPath());
            }
        }
    }

    private void addErrorMessage(String absolutePath) throws PssInternalException
    {
        UiMessage message = new UiMessage(11770, "large log file");
        message.setParameter("file", absolutePath);
        // The "size" parameter carries the configured limit in megabytes, not the file's own
        // length.
        message.setParameter("size", m_maxSizeMega);
        addMessage(message);
    }
}
