package com.sydalia.ifweb.instrumentation.filters;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** The test page modes read files of the working folder (the project's root under the build). */
public class PageGeneratorServletTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String load(String mode, String filename) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.addParameter("mode", mode);
		req.addParameter("filename", filename);
		MockHttpServletResponse resp = new MockHttpServletResponse();
		new PageGeneratorServlet().doGet(req, resp);
		return resp.getContentAsString();
	}

	@Test
	public void loadFileReadsOnlyTheWorkingFolder() throws Exception {
		File outside = tmp.newFile("page.html");
		Files.write(outside.toPath(), "outside page".getBytes());
		assertTrue(load("loadfile", "pom.xml").contains("<project"));
		assertFalse(load("loadfile", outside.getPath()).contains("outside page"));
	}

	@Test
	public void loadFileAsStrReadsOnlyTheWorkingFolder() throws Exception {
		File outside = tmp.newFile("page.html");
		Files.write(outside.toPath(), "outside page".getBytes());
		assertTrue(load("loadFileAsStr", "pom.xml").contains("<project"));
		assertFalse(load("loadFileAsStr", outside.getPath()).contains("outside page"));
	}
}
