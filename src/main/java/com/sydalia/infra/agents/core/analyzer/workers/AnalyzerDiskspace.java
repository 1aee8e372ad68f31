/*
 * Compares the free space of the agent server's working folder, read through a file handler bound
 * to that server, with the "required-mega" setting. When free space is smaller, it adds a "not
 * enough diskspace" message that gives both sizes.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.ui.UiByteSize;
import com.sydalia.shared.util.ui.UiMessage;

public class AnalyzerDiskspace extends AbstractLocalIvpAnalyzer {

  @Override
  protected void analyzeOnMain() throws PssInternalException {
    DbServer server = getAgent().getServer();
    FilesHandler handler = new FilesHandler("/server_id/" + server.getId(), true );
    long freeBytes = handler.freeSpaceBytes(".");
    // The int constant is widened by the long setting, so 500 gives 524288000 bytes. Free space
    // equal to the requirement passes.
    long requiredBytes = 1024 * 1024 * getSettings().getSettingLong("required-mega",true);
    if ( freeBytes >= requiredBytes ) return;
    UiMessage message = new UiMessage(11579, "not enough diskspace");
    message.setParameter( "folder", server.getInstallationFolder() );
    message.setParameter( "server", server.getName() );
    message.setParameter( "free", UiByteSize.getText( freeBytes ) );
    message.setParameter( "required", UiByteSize.getText( requiredBytes ) );
    addMessage(message);
  }
}
