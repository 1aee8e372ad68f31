package com.sydalia.ifweb.Shared.servlet;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class LogServletTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void showsOnlyFilesInTheLogFolder() throws Exception {
		File logs = tmp.newFolder("logs");
		Files.write(new File(logs, "web.log").toPath(), "first log".getBytes());
		Files.write(new File(logs, "web_1.log").toPath(), "older log".getBytes());
		Files.write(tmp.newFile("other.txt").toPath(), "not a log".getBytes());

		MockHttpServletRequest req = new MockHttpServletRequest();
		req.addParameter("logFile", new File(logs, "web_1.log").getPath());
		MockHttpServletResponse resp = new MockHttpServletResponse();
		new LogServlet().sendLogResponse(req, resp, new File(logs, "web.log").getPath());
		assertTrue(resp.getContentAsString().contains("older log"));

		req = new MockHttpServletRequest();
		req.addParameter("logFile", logs.getPath() + "/../other.txt");
		resp = new MockHttpServletResponse();
		new LogServlet().sendLogResponse(req, resp, new File(logs, "web.log").getPath());
		assertFalse(resp.getContentAsString().contains("not a log"));
		assertTrue(resp.getContentAsString().contains("File cannot be read"));
	}
}
