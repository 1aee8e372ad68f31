/*
 * Warns when a machine's free physical memory is below a required amount. On Windows the figure
 * comes from wmic's FreePhysicalMemory. On Unix it comes from the vmstat column whose title starts
 * with "fre", scaled by the page size on HP, and AIX is skipped. Both paths yield kilobytes, which
 * are compared with the required-memory-mega setting times 1024. A shortfall adds one message
 * giving the free and required sizes in bytes.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.agents.AgentsLogger;
import com.sydalia.shared.util.command.CommandDynamicBufferStdHandles;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.os.LocalOsDetails;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.ui.UiByteSize;
import com.sydalia.shared.util.ui.UiMessage;

public class AnalyzerMemory extends AbstractRemoteIvpAnalyzer
{
    private static final String FREE_PHYSICAL_MEMORY = "FreePhysicalMemory";
    /**
     * Count of wmic retries, reset at each analyze call so that each run gets its own five
     * retries.
     */
    private int m_retries;

    public AnalyzerMemory()
    {
    }

    @Override
    public void analyzeOnLocalMachine() throws PssInternalException
    {
        long currentMemory = -1;
        m_retries = 0;
        LocalOsDetails type = new LocalOsDetails();
        if (type.isWindowsMachine())
        {
            currentMemory = getFreeMemoryWindows();
        }
        else
        {
            if (type.getOsTypeString().equals(LocalOsDetails.TYPE_AIX))
            {
                // AIX machines return here without reading memory or the required setting.
                return;
            }
            currentMemory = getFreeMemoryUnix(type);
        }
        long requiredMemory = getSettings().getSettingLong("required-memory-mega", true);
        // Example: a setting of 2048 requires 2097152 KB, so 1500000 KB free is reported, as
        // 1536000000 bytes.
        if (currentMemory >= requiredMemory * 1024)
        {
            return;
        }
        currentMemory = currentMemory * 1024;
        UiMessage message = new UiMessage(11553, "not enough memory");
        message.setParameter("server", getAgent().getServer().getName());
        message.setParameter("free", UiByteSize.getText(currentMemory));
        message.setParameter("required", UiByteSize.getText(requiredMemory * 1024 * 1024));
        addMessage(message);
    }

    private long getFreeMemoryUnix(LocalOsDetails type) throws PssInternalException
    {
        int pageSize = getVmstatPageSize(type);
        String allOutput = runCommandAndLogResult("vmstat");
        try
        {
            long freeMemory = getFreeMemoryUnixAnalyze(allOutput);
            // On non-HP systems pageSize is 1 and the vmstat value is used as is; any parse
            // failure falls through to the exception below, which carries the raw output.
            return pageSize * freeMemory;
        }
        catch (Exception e)
        {
        }
        InfraException exception = new InfraException(null, "analyze failed for vmstat output: " + allOutput);
        throw exception;
    }
    
    private int getVmstatPageSize(LocalOsDetails type) throws PssInternalException
    {
        if (!type.getOsTypeString().equals(LocalOsDetails.TYPE_HP))
        {
            return 1;
        }
        // page size in KB
        String pageSizeBytesString = runCommandAndLogResult("getconf PAGE_SIZE");
        // Example: a PAGE_SIZE of 4096 bytes gives 4, so 1000 free pages become 4000 KB.
        int pageSizeBytes = Integer.parseInt(pageSizeBytesString);
        pageSizeBytes = pageSizeBytes / 1024;
        return pageSizeBytes;
    }

    /**
     * Finds the first line containing "fre" and treats the next line as its values. It returns the
     * value at the position of the first title token that starts with "fre". Example: titles "r b
     * swpd free" with values "1 0 0 51200" give index 3 and return 51200. It throws when no line
     * has "fre", when that line is the last, or when the values line has too few tokens.
     */
    public static long getFreeMemoryUnixAnalyze(String allOutput) throws InfraException
    {
        //fre titles 
        String freIndicate = "fre";
        if (!allOutput.contains(freIndicate))
        {
            InfraException exception = new InfraException(null, "unable to find free indication");
            throw exception;
        }
        int freIndex = allOutput.indexOf(freIndicate);
        String[] lines = allOutput.split("\n");
        
        String titlesLine = null;
        String valuesLine = null;
        int index = 0;
        while (index < lines.length)
        {
            String currentLine = lines[index];
            freIndex = currentLine.indexOf(freIndicate);
            if (freIndex == -1)
            {
                index ++;
                continue;
            }
            titlesLine = currentLine;
            if (index + 1 >= lines.length)
            {
                InfraException exception = new InfraException(null, "unable to find fre indication line");
                throw exception;
            }
            valuesLine = lines[index + 1];
            break;
        }
        int sectionInex = 0;
        // A line that starts with whitespace splits into an empty first token, which shifts that
        // line's indexes by one.
        String[] sections = titlesLine.split("\\s+");
        for (String section : sections)
        {
            if (section.startsWith(freIndicate))
            {
                break;
            }
            sectionInex ++;
        }
        
        String[] values = valuesLine.split("\\s+");
        
        if (sectionInex >= values.length)
        {
            throw new InfraException(null, "too few values");
        }
        String targetValue = values[sectionInex];
        return Long.parseLong(targetValue);
    }
    
    private long getFreeMemoryWindows() throws PssInternalException 
    {
        String windowsCommand = "wmic os get FreePhysicalMemory";
        String result = runCommandAndLogResult(windowsCommand);
        int index = result.indexOf(FREE_PHYSICAL_MEMORY);
        if (index == -1 || index + FREE_PHYSICAL_MEMORY.length() > result.length())
        {
            if (m_retries < 5)
            {
                m_retries ++;
                EnhancedTime.sleep(5000);
                // Up to five retries, five seconds apart, so wmic runs at most six times before
                // the exception below.
                return getFreeMemoryWindows();
            }
            InfraException exception = new InfraException(null, "unable to analyze memory command result " + result);
            throw exception;
        }
        // The number follows the label: "FreePhysicalMemory  8123456" yields 8123456 KB.
        result = result.substring(index + FREE_PHYSICAL_MEMORY.length()).trim();
        return Long.parseLong(result);
    }
    
    public String runCommandAndLogResult(String command) throws PssInternalException
    {
        CommandDynamicBufferStdHandles process = new CommandDynamicBufferStdHandles(command);
        process.run();
        String allResult = process.getAllResult();
        writeResultToLog(command, allResult);
        allResult = allResult.trim();
        return allResult;
    }

    private void writeResultToLog(String command, String result)
    {
        AgentsLogger.getLogger().fine("check memory with the following command: " + command + "\n" + "result: " + result);
    }
}
