/*
 * Sends a set of transferred files to the GUI as ActionFilesTransfers, using GuiFilesAction's
 * request loop with progress turned on.
 */
package com.sydalia.infra.files.core.actions;

import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.user.notify.actions.files.ActionFilesTransfers;

public class CopyToCacheInGui extends GuiFilesAction
{
	public CopyToCacheInGui(GuiApi guiApi, TransferredFiles files) throws PssInternalException
	{
		super(guiApi, files, ActionFilesTransfers.class, 17607, "transfer file to i3fp", true);
	}
}
