/*
 * Appends timestamped diagnostic lines, each tagged with the calling thread's name, to
 * logs/smartlink.dispatcher.log, opened once in append mode relative to the working directory. The
 * enabled flag is read from the registry at class load and refreshed by Updater; log writes
 * whether or not the flag is set, so isEnabled is a separate check. If the file cannot be opened,
 * the channel stays null and every log call returns without writing.
 */
package com.sydalia.insight.shared.stc.dispatcherSummary;

import com.sydalia.insight.shared.stc.CollectorUtils;
import com.sydalia.insight.shared.stc.SmartlinkCollectors;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ThreadLogger {
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("d-MMM-y H:mm:ss:SSS");
    private static final ByteBuffer BUFFER = ByteBuffer.allocate(1024);

    private static WritableByteChannel channel;

    private static boolean enabled;
    
    static
    {
        RegistryValue v = new RegistryValue()
        {
            public String getName()
            {
                return "sl-collector-dispatcher-write-threads-log";
            }

            public void setValue(String aValue)
            {
                // Only a case-insensitive "true" enables the flag; null or any other text disables
                // it.
                enabled = (aValue != null && aValue.equalsIgnoreCase("true"));
            }
        };
        Updater.add(v);

        Updater.update();

        // open the FileOutputStream
        try
        {
            channel = new FileOutputStream("logs/smartlink.dispatcher.log", true).getChannel();
        }
        catch (FileNotFoundException e)
        {
            SmartlinkCollectors.getLogger().logWarning("3010670", "Error opening smartlink.dispatcher.log.");
        }
    }

    public static boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Synchronized because the shared date format and buffer are reused on every call; each line
     * is the prefix, the formatted time, the thread name in parentheses, then the message.
     */
    public static synchronized void log(String aPrefix, String aMessage)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(aPrefix).append(" ");
        sb.append(FORMAT.format(new Date())).append(" (").append(Thread.currentThread().getName()).append(") ");
        sb.append(aMessage).append('\n');
        byte [] b = sb.toString().getBytes();
        if (channel == null)
        {
            return;
        }

        try
        {
            CollectorUtils.writeInChunks(b, channel, BUFFER, BUFFER.capacity());
        }
        catch (IOException e) 
        {
            SmartlinkCollectors.getLogger().logWarning("3010671", "Error writing to smartlink.dispatcher.log.");
        }
    }
}
