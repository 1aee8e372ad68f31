/*
 * Top-level handler for a batch of service requests. prepare reads the root's attributes, an
 * optional user child and every request child; perform then runs each one through a SingleRequest,
 * handing it to InfraRequestHandler when SingleRequest raises ClassNotFoundException. Normally the
 * replies are gathered under a root element carrying the request's attributes; with singleNoWrap
 * only the first request child runs and its reply is returned unwrapped.
 */
package com.sydalia.infra.infraRequest;

import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import org.jdom.Element;

public class GlobalRequest extends AbsRequestBuilder 
	{
	private Vector<Element> m_requests = new Vector<Element>();

	private UserRequest m_userRequest;
	
	private Element m_singleElement = null; //if the request is single service there is no need to add  root node at the reply. so just the service reply will be returned

	/**
	 * Shared data the service requests can reach through getGlobalData, since each one in the
	 * normal loop is given this object.
	 */
	private Hashtable<String, LinkedList<String>> m_globalData = new Hashtable<String, LinkedList<String>>();
	
	public Hashtable<String, LinkedList<String>> getGlobalData(){
		return m_globalData;
	}
	
	public Element getAllRequests(){
		return m_request;
	}
	
	public void prepare(Element requestElement) throws Exception {
		setRequest(requestElement);//set request and identify atrributes

		Element elTmp = requestElement.getChild("user");
		if (elTmp != null) {
			m_userRequest = new UserRequest(elTmp); 
		}
		this.initRequestList(requestElement);
	}
	
	private void initRequestList(Element requestRootElement) throws Exception 
	{
		Element currentElement = null;
		logger.finer("Init infra request list");
		for ( ListIterator<?> reqElemListIter = requestRootElement.getChildren("request").listIterator(); reqElemListIter.hasNext(); )
		{
			currentElement = (Element) reqElemListIter.next();
			// In single-no-wrap mode the first request child is kept apart; the rest still go to
			// m_requests, but perform doesn't read that list in this mode, so they never run.
			if (singleNoWrap && m_singleElement==null){
					m_singleElement = currentElement;
					continue;
			}
			m_requests.add(currentElement);
		}
	}

	public Element perform() throws PssInternalException 
		{
		Element response = null;

		if (!singleNoWrap) 
			{
			// normal request
		
			response = new Element("root");
			prepareResponse(response);
		
			for (Element serviceRequest : m_requests) 
				{
				
				if (serviceRequest == null) 
					{
					response.addContent(DBUtils.getErrorElement("Bad infra request . the request doesn't contain service."));
					return response;
					}
				
				try 
					{
					SingleRequest singleRequest = new SingleRequest(m_userRequest); 
					// Set before prepare so the service request can reach this object and its
					// shared data.
					singleRequest.setGlobalRequest(this);
					singleRequest.prepare(serviceRequest);
					response.addContent(singleRequest.perform());
					}
					
				catch(ClassNotFoundException cnfEx) 
					{
					// On ClassNotFoundException the service is handed to InfraRequestHandler
					// together with the full request element.
					try 
						{
						//old infra request support
						InfraRequestHandler requestHandler = new InfraRequestHandler();
						// The old handler's replies join the others under this response.
						response.addContent(requestHandler.performOldRequests(m_request,serviceRequest).removeContent());
						}
						
					catch(Exception oldEx) 
						{
						response.addContent(ExceptionHandler.logAndReturnXmlError(oldEx, logger));
						}
					} 

				catch (Exception ex) 
					{
					// Other failures are only logged: that service adds nothing to the reply, and
					// the loop goes on with the next one.
					logger.log(Level.SEVERE,"1000110", "Failed to execute GUI request.",null, ex);
					}
				}
			
			}
		else 
			{
			// single unfragmented request - treated as a single service
			
			if (m_singleElement != null)
				{
				try 
					{
					SingleRequest singleRequest = new SingleRequest(m_userRequest);
					
					singleRequest.prepare(m_singleElement);
					response = singleRequest.perform();
					}
					
				// old infra request support 
				catch(ClassNotFoundException cnfEx) 
					{
					try 
						{
						InfraRequestHandler requestHandler = new InfraRequestHandler();
						response = requestHandler.performOldRequests(m_request,m_singleElement);
						}
						
					catch(Exception oldEx) 
						{
						response = ExceptionHandler.logAndReturnXmlError(oldEx, logger);
						}
					} 

				catch (Exception ex) 
					{
					logger.log(Level.SEVERE,"1000110", "Failed to execute GUI request.",null, ex);
					// Unlike the loop, single mode answers a failure with an error element whose
					// code child holds this message.
					response = DBUtils.getErrorElement("Failed to execute GUI request.");
					}
				}
			
			else 
				{
				// Reached when singleNoWrap is on but the root had no request child.
				response = DBUtils.getErrorElement("Bad infra request . the request doesn't contain service.");
				}
			}
		
		return response;
		}
		
		
		
	}//GlobalRequest
