/*
 * Adds optional DSA file output to the smartlink collector. A static registry hook keeps the
 * shared writeDsaFlag in step with the "write-dsa-files" setting. Each instance makes its output
 * directory and a 1024-byte buffer at construction. initDsaFile then switches the channel to a
 * named file, closing the previous one first.
 */
package com.sydalia.insight.shared.stc.dispatcherSummary;

import com.sydalia.insight.shared.stc.AbstractSmartlinkCollector;
import com.sydalia.insight.shared.stc.SmartlinkCollectors;
import com.sydalia.insight.shared.stc.SmartlinkLoggerInterface;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

/**
 * Abstract implementation of smartlink collector
 */
public abstract class BaseAbstractSmartlinkCollector extends AbstractSmartlinkCollector
{
    /**
     * Shared by every collector instance; it is true only when the registry value equals "true"
     * ignoring case, and null or any other text gives false.
     */
    static boolean writeDsaFlag;

    static
    {
        RegistryValue registryValue = new RegistryValue()
        {
            public String getName()
            {
                return "write-dsa-files";
            }

            public void setValue(String aValue)
            {
                writeDsaFlag = (aValue != null)
                    && aValue.equalsIgnoreCase("true");
            }
        };
        Updater.add(registryValue);
        // Runs once during class initialisation, immediately after the value is registered.
        Updater.update();
    }

    private final File dsaPath;
    File dsa;
    WritableByteChannel channel;
    ByteBuffer buffer;

    /**
     * Construct a new BaseAbstractSmartlinkCollector
     * @param aTechnology
     * @param anInstanceId
     * @param aPath
     * @param aLogger
     * @throws PssInternalException
     */
    BaseAbstractSmartlinkCollector(String aTechnology, int anInstanceId,
        String aPath, SmartlinkLoggerInterface aLogger)
        throws PssInternalException
    {
        super(aTechnology, anInstanceId, aPath, aLogger);
        dsaPath = new File(aPath);
        // The return value of mkdirs is not checked, so an existing directory is accepted
        // silently.
        dsaPath.mkdirs();
        buffer = ByteBuffer.allocate(1024);
    }

    void initDsaFile(String aDsaName)
    {
        // The previous channel is closed before being replaced; a failure to close is only logged,
        // and the reference is then overwritten or kept.
        if (channel != null)
        {
            try
            {
                channel.close();
            }
            catch (IOException e)
            {
                SmartlinkCollectors.getLogger().logWarning(
                    "3010546", "Couldn't close DSA file",
                    new String[]{dsa.getName()}, e);
            }
        }

        // When the flag is off, no file is opened, and channel and dsa keep their previous
        // references.
        if (writeDsaFlag)
        {
            dsa = new File(dsaPath, aDsaName);
            try
            {
                // Opened in append mode, so an existing file with the same name is extended rather
                // than truncated; if opening fails, channel keeps its old value.
                channel = new FileOutputStream(dsa, true).getChannel();
            }
            catch (FileNotFoundException e)
            {
                SmartlinkCollectors.getLogger().logWarning(
                    "3010545", "Couldn't create DSA file",
                    new String[]{dsa.getName()}, e);
            }
        }
    }
}
