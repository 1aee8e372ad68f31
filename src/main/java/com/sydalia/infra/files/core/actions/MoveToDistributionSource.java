/*
 * Extracts one named file into a target folder as an install-type extraction, run inside an
 * interactive GUI wrapper that logs to the setup logger. The constructor only stores the file name
 * and folder, and the work happens in doUnsafeProcess. When handleSkipIgnore is called with a
 * failure, it writes only a trace line.
 */
package com.sydalia.infra.files.core.actions;

import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FileExtractEventType;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.process.GuiInteractiveWrapperStandardLog;

public class MoveToDistributionSource extends GuiInteractiveWrapperStandardLog
{
  private String m_fileName;
  private String m_toFolder;
  
  public MoveToDistributionSource( GuiApi guiApi , String fileName , String toFolder ) throws PssInternalException
  {
    super( guiApi , SetupLogger.getLogger() );
    // The general ignore setting is read from the setup registry once, here at construction,
    // rather than when the process runs.
    setIncludeIgnore( SetupRegistrySettings.getInstance().getSettingGeneralIgnore() );
    m_fileName = fileName;
    m_toFolder = toFolder;
  }

  @Override
  protected void doUnsafeProcess() throws PssInternalException
  {
    FilesHandler handler = new FilesHandler();
    handler.extractFile( m_fileName , false , m_toFolder , FileExtractEventType.INSTALL );
  }

  @Override
  protected void handleSkipIgnore( PssInternalException e )
  {
    // The exception is not rethrown or logged as an error; only the skipped file name is traced.
    SetupLogger.trace( "skipped move of file(" + m_fileName + ")" );
  }
}
