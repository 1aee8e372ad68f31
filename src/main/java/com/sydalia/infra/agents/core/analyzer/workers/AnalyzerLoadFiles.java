/*
 * Checks the load files in a folder against optional limits on file count, total size and file
 * age, and on whether each file has a paired stamp file. analyzeOnLocalMachine reads every setting
 * into fields and calls doWork. doWork clears the run flags and the error counter, lets check scan
 * the folder and raise flags, and then reportErrors adds at most one message per flag. A limit
 * whose setting is absent is skipped. Because all run state lives in fields reset by doWork,
 * doWork can run again after setFolder points it at another folder.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.StringUtil;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.File;

public class AnalyzerLoadFiles extends AbstractRemoteIvpAnalyzer
{
    private static final String IGNORE_ERRORS = "ignored-errors";
    private static final String MAX_FILES = "max-files";
    private static final String EXPIRATION = "expiration";
    private static final String RELATED_FILE_POSTFIX = "related-file-postfix";
    private static final String RELATED_FILE_STAMP = "related-file-stamp-postfix";
    private static final String RELATED_FILE_STARTER = "related-file-starter";
    private static final String INCLUDE_SUB_FOLDERS = "include-sub-folders";
    
    /**
     * Number of errors tolerated before one counts (see isIgnoreError); null means none are
     * ignored.
     */
    private Long m_ignoredErrors;
    private Long m_maxFiles;
    private Long m_maxSizeMega;
    /**
     * Age limit in milliseconds, added to a file's last-modified time; null disables the expiry
     * check.
     */
    private Long m_expiration;
    private String m_folder;
    private String m_relatedFilePostfix;
    private String m_relatedFileStampPostfix;
    private String m_relatedFileStarter;
    private boolean m_isIncludeSubFolders;

    private long m_currentErrorsAmount;
    
    private boolean m_isExpired;
    private boolean m_isOverSizeLimit;
    private boolean m_isOverFilesNumberLimit;
    private boolean m_isStampMissing;
    private long m_size;
    private long m_count;
    private String m_internalSearchData;
    
    public AnalyzerLoadFiles() 
    {
    }
    
    @Override
    public void analyzeOnLocalMachine() throws PssInternalException
    {
        m_folder = getSettings().getSetting("folder", true);
        m_ignoredErrors = getSettings().getSettingLong(IGNORE_ERRORS, false);
        m_maxFiles = getSettings().getSettingLong(MAX_FILES, false);
        m_maxSizeMega = getSettings().getSettingLong("max-size-mega", false);
        m_expiration = getSettings().getSettingLong(EXPIRATION, false);
        m_relatedFilePostfix = getSettings().getSetting(RELATED_FILE_POSTFIX, false);
        m_relatedFileStampPostfix = getSettings().getSetting(RELATED_FILE_STAMP, false);
        m_relatedFileStarter = getSettings().getSetting(RELATED_FILE_STARTER, false);
        m_isIncludeSubFolders = getSettings().getSettingBooleanWithDefault(INCLUDE_SUB_FOLDERS, false);
        doWork();
    }
    
    protected void setFolder(String folder)
    {
        m_folder = folder;
    }
    
    protected void doWork() throws PssInternalException
    {
        // Resetting here keeps a repeated doWork on the same object from carrying flags or the
        // error budget over from a previous folder.
        m_isExpired = false;
        m_isOverSizeLimit = false;
        m_isOverFilesNumberLimit = false;
        m_isStampMissing = false;
        m_currentErrorsAmount = 0;
        check();
        reportErrors();
    }
    
    private void check() throws PssInternalException
    {
        m_size = 0;
        m_count = 0;
        scanFolder(new File(m_folder));
        // With a limit of 50 megabytes, a total of 52428801 bytes or more sets the flag; the count
        // check likewise needs strictly more files than the limit.
        if (m_maxSizeMega != null && m_size > m_maxSizeMega * 1024 * 1024)
        {
            m_isOverSizeLimit = true;
        }
        if (m_maxFiles != null && m_count > m_maxFiles)
        {
            m_isOverFilesNumberLimit = true;
        }
    }
    
    private void scanFolder(File myFolder) 
    {
        File[] files =  myFolder.listFiles();
        // A missing or unreadable folder yields null and adds nothing; directories are never
        // counted themselves and are descended into only when include-sub-folders is true.
        if (files == null)
        {
            return;
        }
        for (File file : files)
        {
            if (file.isDirectory())
            {
                if (m_isIncludeSubFolders)
                {
                    scanFolder(file);
                }
            }
            else
            {
                if (!isFileRelevant(file.getName()))
                {
                    continue;
                }
                m_size += file.length();
                m_count ++;
                // Stamp and expiry are tested separately for each file, so one file can use up two
                // units of the ignore budget.
                checkFile(file);
            }
        }
    }

    private void checkFile(File file)
    {
        if (isStampMissing(file))
        {
            if (!isIgnoreError())
            {
                m_isStampMissing = true;
            }
        }
        if (isExpired(file))
        {
            if (!isIgnoreError())
            {
                m_isExpired = true;
            }
        }
    }

    /**
     * Called only when an error is found, and it raises the counter each time. With ignored-errors
     * of 3, the first two errors are ignored, and the third and every later error sets its flag.
     * Without the setting, nothing is ignored and the counter stays untouched.
     */
    private boolean isIgnoreError()
    {
        if (m_ignoredErrors == null)
        {
            return false;
        }
        m_currentErrorsAmount ++;
        if (m_currentErrorsAmount < m_ignoredErrors)
        {
            return true;
        }
        return false;
    }

    private boolean isExpired(File file)
    {
        if (m_expiration == null)
        {
            return false;
        }
        // With a limit of 86400000, a file last modified one day ago or earlier counts as expired.
        if (file.lastModified() + m_expiration > System.currentTimeMillis())
        {
            return false;
        }
        return true;
    }

    private boolean isStampMissing(File file)
    {
        if (m_relatedFileStampPostfix == null || m_relatedFilePostfix == null)
        {
            return false;
        }
        
        // Example: with postfix ".dat" and stamp postfix ".ok", "a.dat" needs "a.ok" beside it and
        // "a.ok" needs "a.dat"; the check runs only when both postfixes are set.
        if (file.getName().endsWith(m_relatedFilePostfix))
        {
            String stampFile = StringUtil.findAndReplace(file.getPath(), m_relatedFilePostfix, m_relatedFileStampPostfix);
            if (!new File(stampFile).exists())
            {
                return true;
            }
        }
        
        if (file.getName().endsWith(m_relatedFileStampPostfix))
        {
            String dataFile = StringUtil.findAndReplace(file.getPath(), m_relatedFileStampPostfix, m_relatedFilePostfix);
            if (!new File(dataFile).exists())
            {
                return true;
            }
        }
        
        return false;
    }

    private boolean isFileRelevant(String name)
    {
        // Both filters are optional, and a name must satisfy each one that is set.
        if (m_relatedFilePostfix != null && !name.endsWith(m_relatedFilePostfix))
        {
            return false;
        }
        if (m_relatedFileStarter != null && !name.startsWith(m_relatedFileStarter))
        {
            return false;
        }
        
        return true;
    }

    private void reportErrors() throws PssInternalException
    {
        updateSearchData();
        // Each flag gives one message per doWork, however many files raised it.
        if (m_isExpired)
        {
            addErrorMessage(11766);
        }
        if (m_isOverFilesNumberLimit)
        {
            addErrorMessage(11767);
        }
        if (m_isOverSizeLimit)
        {
            addErrorMessage(11768);
        }
        if (m_isStampMissing)
        {
            addErrorMessage(11769);
        }
    }
    
    private void updateSearchData()
    {
        StringBuilder text = new StringBuilder();
        addInternalData(text, m_ignoredErrors, IGNORE_ERRORS);
        addInternalData(text, m_expiration, EXPIRATION);
        addInternalData(text, m_maxFiles, MAX_FILES);
        addInternalData(text, m_maxSizeMega, "max-size-mega");
        addInternalData(text, m_relatedFilePostfix, RELATED_FILE_POSTFIX);
        addInternalData(text, m_relatedFileStampPostfix, RELATED_FILE_STAMP);
        addInternalData(text, m_relatedFileStarter, RELATED_FILE_STARTER);
        // The sub-folder flag is always appended, giving text such as " max-files : 10
        // include-sub-folders : false".
        text.append(" " + INCLUDE_SUB_FOLDERS + " : " + m_isIncludeSubFolders);
        m_internalSearchData = text.toString();
    }
    
    private void addInternalData(StringBuilder text, Object object, String key)
    {
        if (object != null)
        {
            text.append(" " + key + " : " + object);
        }
    }

    private void addErrorMessage(int errorCode) throws PssInternalException
    {
        UiMessage message = new UiMessage(errorCode);
        message.setParameter("folder", m_folder);
        message.setParameter("internal-search", m_internalSearchData);
        addMessage(message);
    }
}
