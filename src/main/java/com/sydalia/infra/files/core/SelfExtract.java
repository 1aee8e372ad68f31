/*
 * Wraps a zip file into a self-extracting archive for a target OS by running the local psin_fm
 * tool from infra/bin.
 */
package com.sydalia.infra.files.core;

import com.sydalia.infra.setup.core.types.os.types.OsType;
import com.sydalia.shared.util.command.CommandDynamicBufferStdHandles;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.os.LocalOsDetails;
import com.sydalia.shared.util.zip.EnhancedZipFile;

public class SelfExtract
{
    public static final String  FM_SUCCESS  = "Successfully completed";

    public static void createSelfExtract(OsType osType, String zipPath, String selfExtractPath) throws PssInternalException
    {
        LocalOsDetails  osDetails = new LocalOsDetails();

        String  infraBin = "." + osDetails.getPathSeparator() + "infra" + osDetails.getPathSeparator() + "bin" + osDetails.getPathSeparator();
        String  zipUtil = EnhancedZipFile.getZipUtil();
        String  unZipUtil = EnhancedZipFile.getUnZipUtil();
        // The arguments are the -selfextractnorsa flag, the pssunzip stub for the target OS
        // package and binary extension, the source zip, the output path, and the local zip and
        // unzip utilities.
        String  commandLine = infraBin + "psin_fm" + osDetails.getBinaryExtension() + " -selfextractnorsa ./"
            + "products/i3fp/fm/" + osType.getPackageName() + "/pssunzip" + osType.getOsFlavor().getBinaryExtension() + " "
            + zipPath + " " + selfExtractPath + " " + zipUtil + " " + unZipUtil;

        CommandDynamicBufferStdHandles  command = new CommandDynamicBufferStdHandles(commandLine);
        command.run();
        String  result = command.getAllResult();

        // Success is judged only by FM_SUCCESS appearing in the combined output. Any other output
        // raises an InfraException carrying that output, with the command line added as a log
        // parameter.
        if (result.contains(FM_SUCCESS))
        {
            return;
        }

        InfraException e = new InfraException(null, "create self extract failed, result is: " + result);
        e.addLogAdditionalParameter(commandLine);
        throw e;
    }
}
