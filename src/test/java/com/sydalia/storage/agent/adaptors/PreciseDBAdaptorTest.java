package com.sydalia.storage.agent.adaptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.storage.agent.adaptors.DBRsponse.UnitTopNRow;
import com.sydalia.storage.agent.adaptors.requests.PreciseDBAdaptorRequest;
import com.sydalia.storage.agent.adaptors.requests.PreciseDBQBAdaptorRequest;
import com.sydalia.storage.agent.logger.AspectLogger;

/**
 * A failed query falls back to the last result kept in the settings when redundancy is on, and
 * gives no response when it is off.
 */
public class PreciseDBAdaptorTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void rootFolder() throws Exception {
		CommunicationRootFolder.setRootFolder(tmp.newFolder("site").getAbsolutePath());
	}

	private static PreciseDBAdaptor adaptor(final Element[] answer) {
		return new PreciseDBAdaptor() {
			protected Document runQuery(PreciseDBAdaptorRequest request) throws CommunicationException {
				if (answer[0] == null)
					throw new CommunicationException("down");
				return new Document(answer[0]);
			}
		};
	}

	private static PreciseDBQBAdaptorRequest request(boolean redundancy) {
		return new PreciseDBQBAdaptorRequest("main", "getTopNDevicesByUnitID", "getTopNDevicesByUnitID", "psst_predefined_queries_PW.xml",
				null, null, null, null, null, "UnitTopNRow", AspectLogger.LoggerType.MAIN, null, redundancy);
	}

	@Test
	public void aFailedQueryGetsTheRowsOfTheLastResult() {
		Element row = new Element("row").addContent(new Element(UnitTopNRow.UNITID).setText("U1"));
		Element[] answer = { new Element("rowsets").addContent(new Element("rowset").addContent(row)) };
		PreciseDBAdaptor adaptor = adaptor(answer);
		adaptor.execute(request(true));

		answer[0] = null;
		assertEquals("U1", ((UnitTopNRow) adaptor.execute(request(true)).getRowList().get(0)).getUnitId());
	}

	@Test
	public void aFailedQueryWithoutRedundancyGivesNoResponse() {
		assertNull(adaptor(new Element[1]).execute(request(false)));
	}
}
