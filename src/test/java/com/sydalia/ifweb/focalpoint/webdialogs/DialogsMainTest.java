package com.sydalia.ifweb.focalpoint.webdialogs;

import static org.junit.Assert.assertEquals;

import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.LogService;

import java.io.StringReader;
import java.lang.reflect.Method;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/** The dialogs' set-definition request, answered with the saved definition. */
public class DialogsMainTest {

	/** A dialog whose definitions carry no rules. */
	private static class NoRulesDialog extends DialogsMain {
		NoRulesDialog() {
			updateDefPDQ = new String[] { "update-def" };
			predefinedFileName = "test_predefined_queries.xml";
			loggerName = "com.sydalia.dialogs";
			connPool = "pw";
		}

		@Override
		protected boolean hasRules() {
			return false;
		}
	}

	private static Element xml(String text) throws Exception {
		return new SAXBuilder().build(new StringReader(text)).getRootElement();
	}

	@Test
	public void setDefinitionWithoutRulesAnswersTheSavedDefinition() throws Exception {
		LogService.loggerMode = LogService.JUNIT_MODE;
		NoRulesDialog dialog = new NoRulesDialog();
		Method initial = DialogsMain.class.getDeclaredMethod("initial");
		initial.setAccessible(true);
		initial.invoke(dialog);
		final Document answer = xml("<rowsets><error><code>0</code></error><rowset><error><code>0</code></error>"
				+ "<rowset-info><affected-rows>1</affected-rows></rowset-info></rowset></rowsets>").getDocument();
		dialog.queriesBuilder = new QueriesBuilder("pw", true) {
			@Override
			public Document sendRequestToFocal() {
				return answer;
			}
		};

		Element queries = xml("<queries><meta-data><method>setDefinition</method><last_updated/></meta-data><definition>"
				+ "<old><parameters id=\"77\"><parameter name=\"red\" value=\"5\"/><parameter name=\"yellow\" value=\"3\"/></parameters></old>"
				+ "<new><parameters id=\"77\"><parameter name=\"red\" value=\"9\"/><parameter name=\"yellow\" value=\"4\"/></parameters></new>"
				+ "</definition></queries>");
		Element definition = dialog.setDefinition(queries).getRootElement().getChild("definition");

		assertEquals("77", definition.getAttributeValue("id"));
		assertEquals("9", definition.getAttributeValue("red"));
		assertEquals("4", definition.getAttributeValue("yellow"));
	}
}
