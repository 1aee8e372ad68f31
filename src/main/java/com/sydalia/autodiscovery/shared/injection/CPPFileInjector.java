/*
 * Injects files through a CPPSession instead of the base class's generic run-command steps.
 * AbstractFileInjector runs preInject, which creates the target directory, then calls injectFile0
 * for each source file. injectFile0 copies the file into the stored full target path and treats
 * any non-empty copy result as a failure. The working directory comes from the CPPSession itself.
 * Connecting, closing and setting permissions do nothing here.
 */
package com.sydalia.autodiscovery.shared.injection;

import com.sydalia.autodiscovery.shared.CopyFileException;
import com.sydalia.autodiscovery.shared.ITLException;
import com.sydalia.autodiscovery.shared.SessionException;
import com.sydalia.autodiscovery.shared.TimeoutException;
import com.sydalia.autodiscovery.shared.session.CPPSession;
import com.sydalia.autodiscovery.shared.session.Session;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.shared.util.logger.Level;

public class CPPFileInjector extends AbstractFileInjector
{

    private final static String CPP_INJECTOR = "AD CPP";

    public CPPFileInjector(Session session) throws SessionException, CopyFileException
    {
        super(session);
    }

    @Override
    protected void injectFile0(String sourceFile, boolean isAscii) throws SessionException, CopyFileException
    {
        // calculateFullPath sets this during preInject, with spaces escaped as backslash-space; it
        // stays "" if preInject has not run.
        String targetDir = getFullPathTargetDir();

        // Throws ClassCastException if the injector was built with any other Session type.
        final CPPSession cppSession = (CPPSession) m_session;

        try {
            String copyResult = cppSession.copyFile(sourceFile, targetDir);
            if (!copyResult.equals(""))
            {
                final String[] errorArgs = new String[] { "CPP", sourceFile, targetDir, m_hostName, copyResult };

                ADLogger.sharedlogger.log(Level.WARNING, "1005036", errorArgs, null);
                throw new CopyFileException("1005036", errorArgs, ITLException.COPY_FILE_PROBLEM);
            }
        } catch (TimeoutException te) {
            // Long.MAX_VALUE is passed as the timeframe argument. The session timeout is rewrapped
            // as a CopyFileException with TIMEOUT_PROBLEM status.
            final Object[] errorArgs = new Object[] { sourceFile, targetDir, m_hostName, Long.MAX_VALUE };

            ADLogger.sharedlogger.log(Level.WARNING, "1005053", errorArgs);
            throw new CopyFileException("1005053", errorArgs, ITLException.TIMEOUT_PROBLEM, te);
        }

    }

    @Override
    protected String getSessionPwd() throws CopyFileException, SessionException
    {
        return ((CPPSession) m_session).getSessionPwd();
    }

    @Override
    public boolean isValid()
    {
        return true;
    }

    @Override
    protected void connectAndLogin(String userName, String password) throws SessionException, CopyFileException
    {
    }

    @Override
    public String toString()
    {
        return "CPP Injector. " + "\nSession: " + m_session;
    }

    protected boolean isDirExists(String targetDir) throws SessionException
    {
        boolean rc = false;

        final StringBuffer resultSB = new StringBuffer();

        // A Windows-style "if exist" command echoes the marker only when the path exists; the
        // output is then searched for that marker.
        final String command = "if exist \"" + targetDir + "\" echo AD_EXISTS";

        try {
            m_session.runCommand(command, getSessionConfig().getInjectionRunCommandTimeout(), resultSB);

            rc = (resultSB.indexOf("AD_EXISTS") > -1);

            if (rc)
            {
                ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE, "Directory " + targetDir + " exists on server ", null);

            }
            else
                ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE, "Directory " + targetDir + " does not exists on server ", null);

        } catch (TimeoutException ex) {
            // A timeout is logged and reported as false, not thrown.
            ADLogger.sharedlogger.log(Level.WARNING, "1005017", new Object[] { targetDir }, ex);
        }

        return rc;
    }

    @Override
    public void close() throws SessionException
    {
    }

    /**
     * Empty override, so createTargetDir0 runs no chmod after it creates a directory.
     */
    @Override
    protected void setPermissions(String target, String permissions) throws SessionException, CopyFileException
    {

    }

    @Override
    public String getInjectorNiceName()
    {
        return CPP_INJECTOR;
    }

}
