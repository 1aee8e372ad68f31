/*
 * Wraps a set of transferred files in a GUI files action. It passes the superclass the file-sizes
 * notification class, a fixed numeric code, the log label "gui locate file" and a false flag.
 */
package com.sydalia.infra.files.core.actions;

import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.user.notify.actions.files.ActionFilesSizes;

public class LocateFilesInGui extends GuiFilesAction
{
  public LocateFilesInGui( GuiApi guiApi , TransferredFiles files ) throws PssInternalException
  {
    super( guiApi , files , ActionFilesSizes.class , 17606 , "gui locate file" , false );
  }
}
