package com.sydalia.ifweb.instrumentation.filters;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

/** The accumulating filter stream, which puts the agent script into a page once the whole body is written. */
public class AccFilterOutputStreamTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pageWhoseHtmlTagIsNeverClosedIsWrittenUnchanged() throws Exception {
		File etc = folder.newFolder("etc");
		Files.write(new File(etc, "Instrument.xml").toPath(), "<dynamic-inst/>".getBytes());
		File agents = folder.newFolder("veritas_i4t_agents");
		Files.write(new File(agents, "pssift_s1.js").toPath(), "var a;".getBytes());
		Files.write(new File(agents, "pssift_s2.js").toPath(), "var b;".getBytes());
		InstanceStartSettings settings = new InstanceStartSettings(folder.getRoot().getPath(), new MockServletContext());
		Logger log = Logger.getLogger("acc-filter-test");
		MockHttpServletResponse response = new MockHttpServletResponse();
		RequestSettings request = new RequestSettings("page", Constants.INSTR_STREAM_METHOD_FORCE_ACCUMULATION, true, true, false,
				"html", true);
		ResponseWrapper wrapper = new ResponseWrapper(response, request, false, settings, settings, false, log, "/shop/index.html");
		CharEncByteSet byteSet = new CharEncByteSet(settings, "ISO-8859-1", "ISO-8859", false, "<script>a</script>", "<script>b</script>");

		AccFilterOutputStream stream = new AccFilterOutputStream(wrapper, log, true, -1, false, byteSet, false);
		stream.setInstrumentAtTag("html");
		stream.setInstrumentAfterTag(true);
		stream.write("<html lang=\"en\"".getBytes("ISO-8859-1"));
		stream.finishInstrumentation();

		assertEquals("<html lang=\"en\"", response.getContentAsString());
	}
}
