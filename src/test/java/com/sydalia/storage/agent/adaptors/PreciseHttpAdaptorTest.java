package com.sydalia.storage.agent.adaptors;

import static org.junit.Assert.assertEquals;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.storage.agent.adaptors.DBRsponse.EmptyRow;
import com.sydalia.storage.agent.adaptors.requests.PreciseHttpAdaptorRequest;
import com.sydalia.storage.agent.adaptors.requests.PreciseHttpXMLAdaptorRequest;
import com.sydalia.storage.agent.adaptors.responses.PreciseHttpAdaptorResponse;
import com.sydalia.storage.agent.logger.AspectLogger;

/**
 * A settings request keeps its answer in the settings, and a later failed request falls back to it.
 */
public class PreciseHttpAdaptorTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void rootFolder() throws Exception {
		CommunicationRootFolder.setRootFolder(tmp.newFolder("site").getAbsolutePath());
	}

	@Test
	public void aFailedSettingsRequestGetsTheLastAnswerAsDocument() {
		final Element[] answer = { new Element("rowsets").setAttribute("take-charge", "A1") };
		PreciseHttpAdaptor adaptor = new PreciseHttpAdaptor() {
			protected Document runRequest(PreciseHttpAdaptorRequest request) throws CommunicationException {
				if (answer[0] == null)
					throw new CommunicationException("down");
				return new Document(answer[0]);
			}
		};
		PreciseHttpXMLAdaptorRequest request = new PreciseHttpXMLAdaptorRequest("unit-take-charge", new Document(new Element("queries")),
				EmptyRow.class, true, AspectLogger.LoggerType.MAIN, null);

		PreciseHttpAdaptorResponse<?> live = (PreciseHttpAdaptorResponse<?>) adaptor.execute(request);
		assertEquals("A1", live.getDoc().getRootElement().getAttributeValue("take-charge"));

		answer[0] = null;
		PreciseHttpAdaptorResponse<?> cached = (PreciseHttpAdaptorResponse<?>) adaptor.execute(request);
		assertEquals("A1", cached.getDoc().getRootElement().getAttributeValue("take-charge"));
	}
}
