/*
 * Gathers the JRE package files that the BA infrastructure component transfers to a server, and
 * decides whether the standard JRE agent can run there. The constructor asks a
 * ComponentInstallation for the files of subtype "JAVA" and adds them to this file set.
 */
package com.sydalia.infra.files.core;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.os.types.FactoryOsType;
import com.sydalia.shared.util.exception.PssInternalException;

public class JreFiles extends TransferredFiles
{
    public static String    JRE = "JAVA";

    public JreFiles(SetupProcess process, DbServer server) throws PssInternalException
    {
        ComponentInstallation com = new ComponentInstallation(RegisteredProductInfrastructure.TYPE_BA, server);
        addFiles(com.getTransferredFiles(process, JRE));
    }

    /**
     * Only focal installs are limited; a non-focal one is always supported. Traced through the
     * checks: SunOS x86 always fails. SunOS 5.8 fails while 5.9 passes. AIX 5.2 fails, and AIX 5.3
     * fails only at 32 bits. HP 10.x and 11.11 fail while 11.23 passes. Any other OS type passes.
     */
    public static boolean isStandardJreAgentSupported(DbServer server, boolean isFocal) throws PssInternalException
    {
        if (!isFocal)
        {
            return true;
        }

        if (server.getOsType().equals(FactoryOsType.SUNOS_X86))
        {
            return false;
        }

        if (server.getOsType().equals(FactoryOsType.SUNOS))
        {
            if (server.getOsVersion().getMajorAsInteger() == 5 && server.getOsVersion().getMinorAsInteger() <= 8)
            {
                return false;
            }
        }

        else if (server.getOsType().equals(FactoryOsType.AIX))
        {
            if (server.getOsVersion().getMajorAsInteger() == 5)
            {
                if (server.getOsVersion().getMinorAsInteger() <= 2)
                {
                    return false;
                }

                // 5.3 is basically supported, except for 32-bit version
                if (server.getOsVersion().getMinorAsInteger() == 3 && (server.getBits() == 32))
                {
                    return false;
                }
            }
        }

        else if (server.getOsType().equals(FactoryOsType.HP))
        {
            if (server.getOsVersion().getMajorAsInteger() == 10)
            {
                return false;
            }
            if (server.getOsVersion().getMajorAsInteger() == 11 && server.getOsVersion().getMinorAsInteger() < 23)
            {
                return false;
            }
        }

        return true;
    }
}
