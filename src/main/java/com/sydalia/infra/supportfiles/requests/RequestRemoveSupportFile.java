/*
 * Deletes the support file whose path was saved in the session under RequestGetFile.SESSION_NAME,
 * unless a registry setting turns deletion off. A failed delete is retried once a second, up to a
 * count set in the registry, and after that the last error is thrown.
 */
package com.sydalia.infra.supportfiles.requests;

import com.sydalia.infra.supportfiles.SupportLogger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.requests.progress.GuiApi;

import org.jdom.Element;

public class RequestRemoveSupportFile extends GuiApi {

	@Override
	public void performRequest(Element request, Element response) throws Throwable {
		
		SupportLogger.fine("delete support file");
		
		// When the setting is false, the file is kept and the request ends without error.
		if(! QuickRegistry.getValueBoolean("/registry/products/infrastructure/support/settings/delete-support-file")){
			SupportLogger.fine("skipping delete support file due to settings");
			return;
		}
		
		String fileName = (String) getSessionObject(RequestGetFile.SESSION_NAME);
		FilesHandler fileHandler = new FilesHandler();
		int retries = 0;
		// This counts total attempts. With 3, a failure sleeps after attempts one and two, and the
		// third failure is thrown; with 0 or 1, the first failure is thrown.
		int maxRetries = QuickRegistry.getValueInt("/registry/products/infrastructure/support/settings/number-of-retries-to-delete-support-file");
		do {
			try {
				fileHandler.deleteFile(fileName);
				// Leaves the loop on the first successful delete.
				break;
			}catch (PssInternalException e) {
				retries++;
				if(retries < maxRetries) {
					SupportLogger.fine("try to delete file again retries "+retries);
					//wait 1 sec before trying again
					Thread.sleep(1000);
				}else {
					throw e;
				}
				
			}
		}while (true);
		SupportLogger.fine("finish deleting support file "+fileName);

	}

}
