package com.sydalia.shared.util.requests;

import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.InfraException;

import java.io.InputStream;
import java.util.Hashtable;

import org.jdom.Element;

/**
A single request of a {@link Requests} message: it creates the class the handler registered for
the request type and runs it, building the <code>&lt;response&gt;</code> element (and, in streaming
mode, writing it to the handler output). A failure is returned as an <code>error</code> element
in the response.
*/
public class Request
	{
	public static final String RESPONSE="response";
	private Element m_request;
	private Handler m_handler;
	private InputStream m_inStream;
	private InputStream m_resultInputStream=null;
	
	/**
	@param request The <code>request</code> element to be executed.
	@param handler Handler to process the request
	@param in Input stream for the request
	*/
	public Request(Element request,Handler handler,InputStream in)
		{
		m_request=request;
		m_handler=handler;
		m_inStream=in;
		}
	/**
	Execution
	@return The response element, with the type and id attributes of the request.
	*/
	public Element invoke()
		{
		String type=m_request.getAttributeValue("type");
		String id=m_request.getAttributeValue("id");
		Element response=new Element(RESPONSE);
		Hashtable<String,String> attributes=new Hashtable<String,String>();
		if(type!=null)
			{
			response.setAttribute("type",type);
			attributes.put("type",type);
			}
		if(id!=null)
			{
			response.setAttribute("id",id);
			attributes.put("id",id);
			}
		Object request;
		try
			{
			request=createRequest(type,id);
			}
		catch(Throwable e)
			{
			return handleError(e,response,false);
			}
		if(m_handler.isStreamingMode() && request instanceof InterfaceRequestStreaming)
			{
			// the start tag is written before the request writes its result
			m_handler.printElement(RESPONSE,true,attributes);
			try
				{
				InterfaceRequestStreaming streamingRequest=(InterfaceRequestStreaming)request;
				streamingRequest.writeStreamingResult(m_request,m_handler.getOutput());
				m_resultInputStream=streamingRequest.getReturnedStream();
				}
			catch(Throwable e)
				{
				handleError(e,response,true);
				}
			m_handler.printElement(RESPONSE,false,null);
			return response;
			}
		try
			{
			if(!(request instanceof InterfaceRequestXml))
				throw new InfraException(null,"request type ("+type+") cannot be served in "+(m_handler.isStreamingMode()?"streaming":"xml")+" mode");
			InterfaceRequestXml xmlRequest=(InterfaceRequestXml)request;
			if(request instanceof InterfaceRequestXmlAndStream)
				((InterfaceRequestXmlAndStream)request).doWork(m_request,m_inStream,response);
			else
				xmlRequest.doWork(m_request,response);
			m_resultInputStream=xmlRequest.getReturnedStream();
			}
		catch(Throwable e)
			{
			return handleError(e,response,false);
			}
		printResponse(response);
		return response;
		}
	/**
	Create the instance serving the request type and give it its context when it asks for it.
	*/
	private Object createRequest(String type,String id) throws Exception
		{
		if(type==null)
			throw new InfraException(null,"request type is missing");
		Class<?> requestClass=m_handler.getRequestClass(type);
		if(requestClass==null)
			throw new InfraException(null,"unknown request type ("+type+")");
		Object request=requestClass.getDeclaredConstructor().newInstance();
		if(request instanceof RequestExtendedDataInterface)
			((RequestExtendedDataInterface)request).setExtendedData(new RequestExtendedData(m_handler,type,id));
		return request;
		}
	/**
	Log the failure and add it to the response as an error element.
	@param started Whether the response start tag is already written to the streaming output.
	*/
	private Element handleError(Throwable e,Element response,boolean started)
		{
		Element error=ExceptionHandler.logAndReturnXmlError(e,RequestsLogger.getLogger());
		response.addContent(error);
		if(started)
			printResponse(error);
		else
			printResponse(response);
		return response;
		}
	/**
	In streaming mode, write a whole element of the response to the handler output.
	*/
	private void printResponse(Element element)
		{
		try
			{
			m_handler.printElement(element);
			}
		catch(Exception e)
			{
			RequestsLogger.getLogger().warning("1001500","failed writing response",new Object[]{e.getMessage()},e);
			}
		}
	/**
	Returns the stream returned by the request, if any.
	@return InputStream
	*/
	public InputStream getReturnedStream()
		{
		return m_resultInputStream;
		}
	}
