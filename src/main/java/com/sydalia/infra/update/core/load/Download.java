/*
 * Tracks each update's readiness through marker files in that update's distribution folder. The
 * manifest marker means the manifest is in place, and the all marker means the whole update is.
 * Marking writes the current time as text into the marker, while the checks only test whether the
 * file exists.
 */
package com.sydalia.infra.update.core.load;

import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.time.EnhancedTime;

import java.io.File;

public class Download
{
	/**
	 * KnownUpdates and UpdateLoader treat an update folder as loadable only when this marker file
	 * is present.
	 */
	public static final String MANIFEST_READY = "manifest_ready.txt";

	public Download(GuiApi guiApi)
	{
	}
	
	public void downloadVersionFileAndManifests() throws PssInternalException
	{
	}
	
	public void downloadUpdateFile(UpdateId id, String fileName) throws PssInternalException
	{
	}

	private static String getUpdateManifestReadyFile(String updateId) throws PssInternalException
	{
		// The marker name is appended with no separator, so the result names a file inside the
		// update folder only if the returned folder path already ends with one.
		return DistributionSource.getInstance().getFolderUpdate(updateId) + MANIFEST_READY;
	}

	private static String getUpdateAllReadyFile(UpdateId updateId) throws PssInternalException
	{
		return DistributionSource.getInstance().getFolderUpdate(updateId) + "all_ready.txt";
	}

	public static void markUpdateManifestReady(UpdateId updateId) throws PssInternalException
	{
		new EnhancedFile(getUpdateManifestReadyFile(updateId.toString())).createWithData(new EnhancedTime().getTimeForTextMessage());
	}

	public static void markUpdateAllReady(UpdateId updateId) throws PssInternalException
	{
		new EnhancedFile(getUpdateAllReadyFile(updateId)).createWithData(new EnhancedTime().getTimeForTextMessage());
	}

	public static boolean isUpdateManifestReady(String updateId) throws PssInternalException
	{
		if (new File(getUpdateManifestReadyFile(updateId)).exists())
			return true;
		return false;
	}

	public static boolean isUpdateAllReady(UpdateId updateId) throws PssInternalException
	{
		if (new File(getUpdateAllReadyFile(updateId)).exists())
			return true;
		return false;
	}
}
