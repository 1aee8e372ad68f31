/*
 * A server service that writes the SortedFilesList for the working directory to
 * support/server_data/date_sorted_files.txt and replies "+OK".
 */
package com.sydalia.infra.supportfiles.requests;

import com.sydalia.infra.supportfiles.core.listfiles.SortedFilesList;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.streams.EnhancedInputStream;

public class RequestListSortedFiles implements ServerClassInterface {
	public static final String SERVICE_ID="in-support-list-files";

	@Override
	public void serverClassFunction(ServerClassDataInterface data) throws Exception {
		// The request body carries nothing that is used, but it is read to its end before the
		// reply is written.
		new EnhancedInputStream(data.getInputStream()).copyToNull();

		EnhancedFile enhancedFile = new EnhancedFile("support/server_data/date_sorted_files.txt");
		// The parent folders are created first so that the print stream can open the file.
		enhancedFile.createFoldersForFile();
		new SortedFilesList(".").print(enhancedFile.getUtf8PrintStream(false));

		String result = "+OK\n";
		data.getOutputStream().write(result.getBytes("UTF-8"));
	}

}
