/*
 * Reports that debugging is on for an Oracle instance when its helper.cfg contains "pss_int_trace"
 * or "pss_debug". The file is looked up under the instance's display name, relative to the working
 * directory. A missing file adds no message; otherwise one message naming the path is added.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.File;

public class AnalyzerOracleDebug extends AbstractRemoteIvpAnalyzer
{
    public AnalyzerOracleDebug()
    {
    }
    
    @Override
    public void analyzeOnLocalMachine() throws PssInternalException
    {
        String path = "products/oracle/" + getAgent().getDisplayInstanceName() + "/etc/helper.cfg";
        File file = new File(path);
        if (!file.exists())
        {
            return;
        }
        String data = new EnhancedFile(path).getAllData();
        if (!data.contains("pss_int_trace") && !data.contains("pss_debug"))
        {
            return;
        }
        UiMessage message = new UiMessage(11198, "debug is on");
        message.setParameter("file", path);
        addMessage(message);
    }
}
