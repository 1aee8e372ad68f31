/*
 * The portal's "i3v9" adapter web service (the address that the "path" of i3v9 in
 * asd_conf/adapters_data/adapters.xml names, http://<web server>/Framework/i3v9). It answers the user login request that
 * /import-utility/import and /export-utility/export post (form parameter "request", the
 * import-utility's resources/login.xml filled in), and the framework requests of the portlets
 * (the "adapter-param" of their SDK files, a root whose "code" names the framework service). The
 * framework server is that of the data source: parameters i3Server and i3Port, or those of the
 * data source named by _wsName and dataSource. For a login it asks the framework server to sign the
 * user in (its "local-login" roles request, which checks the password and gives the user's id) and
 * answers the id as a row (rowsets/rowset/row/USER_ID); any other request it hands on as it is and
 * answers the rowsets of the framework's response. A refusal or error is answered as
 * response/error/code.
 */
package com.sydalia.framework.adapter;

import com.sydalia.portal.shared.communication.AdaptersUtil;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;

public class I3v9AdapterServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		req.setCharacterEncoding("UTF-8");
		resp.setContentType("text/xml; charset=UTF-8");
		Element answer;
		try {
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setExpandEntities(false);
			Element request = builder.build(new StringReader(req.getParameter("request"))).getRootElement();
			String server = req.getParameter("i3Server");
			String port = req.getParameter("i3Port");
			if (server == null) {
				Map<String, String[]> dataSource = AdaptersUtil.getDataSourceParameters(req.getParameter("_wsName"), req.getParameter("dataSource"));
				server = dataSource.get("i3Server")[0];
				port = dataSource.get("i3Port")[0];
			}
			Element user = request.getChild("user");
			answer = user != null ? login(user, server, Integer.parseInt(port)) : handOn(request, server, Integer.parseInt(port));
		} catch (Exception e) {
			log("i3v9 request failed", e);
			answer = new Element("response").addContent(new Element("error")
					.addContent(new Element("code").setText("1")).addContent(new Element("message").setText(String.valueOf(e))));
		}
		resp.getWriter().print(new XmlPrinter(answer).toString());
	}

	private Element login(Element user, String server, int port) throws Exception {
		Element data = new Element("data");
		data.addContent(new Element("user-name").setText(user.getChildText("username")));
		data.addContent(new Element("password").setText(new I3Encrypt().encrypt(user.getChildText("password"))));
		data.addContent(new Element("client-authenticated").setText(user.getChildText("client-authenticated")));
		Requestor requestor = new Requestor("in-roles", server, port);
		requestor.addRequest("local-login", data);
		requestor.sendRequests();
		Element response = requestor.getFirstResponse();
		if (!"true".equals(response.getChildText("user-authentication"))) {
			throw new Exception("login of user '" + user.getChildText("username") + "' refused");
		}
		return new Element("rowsets").addContent(new Element("rowset").addContent(
				new Element("row").addContent(new Element("USER_ID").setText(response.getChildText("user-id")))));
	}

	private Element handOn(Element request, String server, int port) throws Exception {
		ClientData sent = new ClientRequestor(request.getAttributeValue("code"), server, port)
				.sendAndReceive(new ClientData(new Document((Element) request.detach())));
		Document response = sent.getReturnedXml() != null ? sent.getReturnedXml() : new SAXBuilder().build(sent.getReturnedInputStream());
		Iterator<?> error = response.getDescendants(new ElementFilter("error"));
		if (error.hasNext()) {
			throw new Exception(((Element) error.next()).getChildText("description"));
		}
		List<Element> rowsets = new ArrayList<Element>();
		for (Iterator<?> rowset = response.getDescendants(new ElementFilter("rowset")); rowset.hasNext();) {
			rowsets.add((Element) rowset.next());
		}
		Element answer = new Element("rowsets");
		for (Element rowset : rowsets) {
			answer.addContent((Element) rowset.detach());
		}
		return answer;
	}
}
