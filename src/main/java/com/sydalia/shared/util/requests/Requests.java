package com.sydalia.shared.util.requests;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

/**
Standard class that takes requests and executes them.
*/
public class Requests
	{
	public static final String REQUESTS="requests";
	public static final String RESPONSES="responses";
	private Document m_inDoc;
	private InputStream m_inStream;
	private Handler m_handler;
	private Document m_resultDocument;
	private InputStream m_resultInputStream=null;
	
	/**
	Instance of this class that takes requests and executes them.
	@param doc Requests xml document to be executed.
	@param handler Handler to process the request
	@param in Input stream for the request
	*/
	public Requests(Document doc,Handler handler,InputStream in)
		{
		m_inDoc=doc;
		m_handler=handler;
		m_inStream=in;
		}
	/**
	Execution
	@see Handler
	*/
	public void invoke()
		{
		Element responses=new Element(RESPONSES);
		// The result document exists from here on, even when the input is null, so getReturnedXml
		// is not null after invoke.
		m_resultDocument=new Document(responses);
		
		// A null input gives a responses element with error code -1, and the handler prints
		// nothing.
		if(m_inDoc==null)
			{
			Element error=RequestsUtils.makeError(-1,"input xml is null");
			responses.addContent(error);
			
			return;
			}

		Hashtable<String,String> attributes=new Hashtable<String,String>();
		Element mainIn=m_inDoc.getRootElement();

		// The name is echoed both on the printed start element and on the result document.
		String name=mainIn.getAttributeValue("name");
		if(name!=null)
			{
			attributes.put("name",name);
			responses.setAttribute("name",name);
			}
		// The handler prints the opening responses element before any request runs and the closing
		// one after all of them.
		m_handler.printElement(RESPONSES,true,attributes);
		
		handleRequests(mainIn,responses);
		m_handler.printElement(RESPONSES,false,null);
		}
	/**
	Handles requests appropriately
	*/
	private void handleRequests(Element mainIn,Element responses)
		{
		// A top level login-user-id replaces any login-user-id inside each request.
		String userId=mainIn.getChildText("login-user-id");
		Iterator<?> requests=mainIn.getChildren("request").iterator();
		while(requests.hasNext())
			{
			Element requestElement=(Element)requests.next();
			if(userId!=null)
				{
				requestElement.removeChildren("login-user-id");
				requestElement.addContent(new Element("login-user-id").setText(userId));
				}
			// Every request receives the same input stream.
			Request request=new Request(requestElement,m_handler,m_inStream);			
			Element response=request.invoke();
			responses.addContent(response);
			InputStream retStream=request.getReturnedStream();
			// The last request that returns a stream wins; earlier streams are replaced.
			if(retStream!=null)
				m_resultInputStream=retStream;
			}	
		}
	/**
	Returns the Xml document holding the responses of the invoked requests
	@return Document The XML document built when invoking the requests
	*/
	public Document getReturnedXml()
		{
		return m_resultDocument;
		}
			
	/**return input stream that relates to invoke.
	 * @return InputStream
	 */		
	public InputStream getReturnedStream()
		{
		return m_resultInputStream;
		}	
	}
