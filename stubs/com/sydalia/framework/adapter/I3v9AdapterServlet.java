/*
 * Stand-in for the portal's "i3v9" adapter web service (the address that the "path" of i3v9 in
 * asd_conf/adapters_data/adapters.xml names, http://<web server>/Framework/i3v9), which is not in
 * this tree. This is a stand-in, not the original: it answers only the user login request that
 * /import-utility/import and /export-utility/export post (form parameter "request", the
 * import-utility's resources/login.xml filled in). It asks the framework server of the data source
 * (parameters i3Server, i3Port) to sign the user in (its "local-login" roles request, which checks
 * the password and gives the user's id) and answers the id as a row
 * (rowsets/rowset/row/USER_ID), or the framework's refusal as response/error/code.
 */
package com.sydalia.framework.adapter;

import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.IOException;
import java.io.StringReader;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class I3v9AdapterServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		req.setCharacterEncoding("UTF-8");
		resp.setContentType("text/xml; charset=UTF-8");
		Element answer;
		try {
			Element user = new SAXBuilder().build(new StringReader(req.getParameter("request"))).getRootElement().getChild("user");
			Element data = new Element("data");
			data.addContent(new Element("user-name").setText(user.getChildText("username")));
			data.addContent(new Element("password").setText(new I3Encrypt().encrypt(user.getChildText("password"))));
			data.addContent(new Element("client-authenticated").setText(user.getChildText("client-authenticated")));
			Requestor requestor = new Requestor("in-roles", req.getParameter("i3Server"), Integer.parseInt(req.getParameter("i3Port")));
			requestor.addRequest("local-login", data);
			requestor.sendRequests();
			Element response = requestor.getFirstResponse();
			if (!"true".equals(response.getChildText("user-authentication"))) {
				throw new Exception("login of user '" + user.getChildText("username") + "' refused");
			}
			answer = new Element("rowsets").addContent(new Element("rowset").addContent(
					new Element("row").addContent(new Element("USER_ID").setText(response.getChildText("user-id")))));
		} catch (Exception e) {
			log("i3v9 login request failed", e);
			answer = new Element("response").addContent(new Element("error")
					.addContent(new Element("code").setText("1")).addContent(new Element("message").setText(String.valueOf(e))));
		}
		resp.getWriter().print(new XmlPrinter(answer).toString());
	}
}
