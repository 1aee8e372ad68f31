/*
 * Performs a login by building an XML request, sending it through ClientRequestor and turning the
 * reply into an I3AuthenticatedUser. authenticateUser runs three steps in order: prepareRequest
 * converts the password and builds the document, sendRequest exchanges it, and analyzeResponse
 * checks the reply for errors before wrapping it. No state is kept between calls, and each call
 * creates a new requestor and new I3Encrypt instances.
 */
package com.sydalia.shared.util.authentication;

import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlAnswer;

import org.jdom.Document;
import org.jdom.Element;

public class I3Authenticator {

	public I3AuthenticatedUser authenticateUser(String userName,String password,boolean passwordIsEncrypted) throws PssInternalException {		
		Document request = prepareRequest(userName,password,passwordIsEncrypted);
		Document response =	sendRequest(request);
		return analyzeResponse(userName,response);
	}

	private I3AuthenticatedUser analyzeResponse(String username,Document response) throws I3AuthenticationException {
		Element root = response.getRootElement();
		try {
			// An error at any level of the reply is rethrown as I3AuthenticationException, so a
			// user is returned only for an error-free reply, and the whole root element is kept as
			// its login data.
			XmlAnswer.checkNoErrorAllLevels(root);
		}catch (PssInternalException e) {
			throw new I3AuthenticationException(e,"error returned from i3 FocalPoint");
		}
		I3AuthenticatedUser user = new I3AuthenticatedUser(username);
		user.setLoginData(root);
		return user;
	}

	private Document sendRequest(Document request) throws PssInternalException {
		// A new requestor bound to "in-infra" is created for every call, and the reply document is
		// read from the ClientData it returns.
		ClientRequestor requestor = new ClientRequestor("in-infra");
		ClientData data = new ClientData(request);
		data = requestor.sendAndReceive(data);		
		return data.getReturnedXml();
	}
	
	private Document prepareRequest(String userName,String password,boolean passwordIsEncrypted) throws I3AuthenticationException {
		password = getConvertedPassword(password,passwordIsEncrypted);  
		// The tree is a root named "utils", holding a request with id 1, which holds a user
		// element with command "login" and child username and password elements.
		Element root = new Element("root");
		Document input = new Document(root);
		root.setAttribute("name","utils");
		Element request = new Element("request");	
		root.addContent(request);
		request.setAttribute("id","1");
		request.setAttribute("desc","util request");
		Element userElement = new Element("user");
		userElement.setAttribute("command","login");
		request.addContent(userElement);
		userElement.addContent(new Element("username").setText(userName));
		userElement.addContent(new Element("password").setText(password));
		return input;
	}

	private String getConvertedPassword(String password, boolean passwordIsEncrypted) throws I3AuthenticationException {
		try {
			// A password flagged as encrypted is decrypted first, so encryptI3Internal always
			// receives the decrypted text; any I3Encrypt failure becomes
			// I3AuthenticationException.
			if (passwordIsEncrypted) {
				password = new I3Encrypt().decrypt(password);	
			}
			password = new I3Encrypt().encryptI3Internal(password);
			return password;
		} catch (PssInternalException e) {
			throw new I3AuthenticationException(e,"failed encrypting password");
		}
	}
}
