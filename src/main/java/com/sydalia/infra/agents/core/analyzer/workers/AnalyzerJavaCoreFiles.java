/*
 * Reports whether a recent Java dump file is in a configured folder. analyzeOnLocalMachine reads
 * the folder and an optional age limit in days into fields, then calls doWork. doWork walks the
 * folder listing and skips names that start with neither "javacore" nor "hs_err_", and it also
 * skips files older than the limit. It adds one message for the first file that passes and stops
 * there.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.File;

public class AnalyzerJavaCoreFiles extends AbstractRemoteIvpAnalyzer
{
    private String m_folder;
    private long m_lastRelevantDays;
    
    public AnalyzerJavaCoreFiles() 
    {
    }

    @Override
    public void analyzeOnLocalMachine() throws PssInternalException
    {
        m_folder = getSettings().getSetting("folder", true);
        Long lastRelevantDays = getSettings().getSettingLong("last-relevant-days-number", false);
        // without the optional setting, files of any age are relevant
        m_lastRelevantDays = lastRelevantDays != null ? lastRelevantDays : Long.MAX_VALUE / 86400000L;
        doWork();
    }
    
    private void doWork() throws PssInternalException
    {
        // one day in milliseconds
        long relevantDate = System.currentTimeMillis() - 86400000L * m_lastRelevantDays;
        LocalFilesUtility fileUtil = new LocalFilesUtility();
        for (File child : fileUtil.listFilesByDate(m_folder))
        {
            String name = child.getName();
            if (!name.startsWith("javacore") && !name.startsWith("hs_err_"))
            {
                continue;
            }
            if (child.lastModified() < relevantDate)
            {
                continue;
            }
            addErrorMessage(child);
            // Only the first match, in the order listFilesByDate returns, is reported, so a run
            // adds at most one message.
            break;
        }
    }
    
    private void addErrorMessage(File child) throws PssInternalException
    {
        String date = new EnhancedTime(child.lastModified()).getTimeForTextMessage();
        UiMessage message = new UiMessage(11771, "java dump files found");
        message.setParameter("folder", new File(m_folder).getAbsolutePath());
        message.setParameter("date", date);
        addMessage(message);
    }
}
