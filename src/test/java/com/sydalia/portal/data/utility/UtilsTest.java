package com.sydalia.portal.data.utility;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void unzipIntoAnExistingFolderExtractsItsFiles() throws Exception {
		File zip = new File(tmp.getRoot(), "export.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("adapter/"));
			out.closeEntry();
			out.putNextEntry(new ZipEntry("adapter/adapters.xml"));
			out.write("<adapters/>".getBytes("UTF-8"));
			out.closeEntry();
		}
		File target = tmp.newFolder("target");
		new File(target, "adapter").mkdirs();

		Utils.unzip(zip, target);

		assertTrue(new File(target, "adapter/adapters.xml").isFile());
	}
}
