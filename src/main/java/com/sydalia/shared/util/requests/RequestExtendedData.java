package com.sydalia.shared.util.requests;

/**
The context a request is invoked in: the handler that serves it and the
type (code) and id of the request as sent by the client.
@see RequestExtendedDataInterface
*/
public class RequestExtendedData
	{
	private Handler m_handler;
	private String m_code;
	private String m_id;
	/**
	Create the context of a request.
	@param handler The handler serving the request.
	@param code The request type.
	@param id The request id, or <code>null</code> if not sent.
	*/
	public RequestExtendedData(Handler handler,String code,String id)
		{
		m_handler=handler;
		m_code=code;
		m_id=id;
		}
	/**
	@return The handler serving the request.
	*/
	public Handler getHandler()
		{
		return m_handler;
		}
	/**
	@return The request type.
	*/
	public String getCode()
		{
		return m_code;
		}
	/**
	@return The request id, or <code>null</code> if not sent.
	*/
	public String getId()
		{
		return m_id;
		}
	}
