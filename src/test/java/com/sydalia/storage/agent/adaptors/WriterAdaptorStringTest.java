package com.sydalia.storage.agent.adaptors;

import static org.junit.Assert.assertFalse;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.adaptors.requests.WriterRequest;

/**
 * The string writer reports whether the text reached its file.
 */
public class WriterAdaptorStringTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void rootFolder() throws Exception {
		CommunicationRootFolder.setRootFolder(tmp.newFolder("site").getAbsolutePath());
	}

	@Test
	public void aFileThatCannotBeOpenedIsNotReportedAsWritten() throws Exception {
		final String target = tmp.newFolder("taken").getAbsolutePath();
		WriterRequest request = new WriterRequest() {
			public long writeBytes(BufferedOutputStream out, LogServices logger) { return 0; }
			public long writeString(BufferedWriter out) { return 0; }
			public String getString() { return "row\n"; }
			public String getFile() { return target; }
		};

		assertFalse(new WriterAdaptorString().execute(request).isSuccess());
	}
}
