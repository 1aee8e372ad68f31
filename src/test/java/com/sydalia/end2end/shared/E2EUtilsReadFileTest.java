package com.sydalia.end2end.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * readFileToString gives a file's whole text (it opens the file read-only, and a missing file is
 * reported rather than created).
 */
public class E2EUtilsReadFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsWholeFileAndReportsMissingOne() throws Exception {
		File file = folder.newFile("agent.js");
		String text = "var instanceId=\"7\";\nvar tech=\"0\";\n";
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes());
		out.close();
		file.setWritable(false);

		assertEquals(text, E2EUtils.readFileToString(file.getPath()));
		assertEquals("", E2EUtils.readFileToString(folder.newFile("empty.js").getPath()));

		File missing = new File(folder.getRoot(), "missing.js");
		try {
			E2EUtils.readFileToString(missing.getPath());
			fail("a missing file must not be read");
		} catch (FileNotFoundException expected) {
		}
		assertEquals(false, missing.exists());
	}
}
