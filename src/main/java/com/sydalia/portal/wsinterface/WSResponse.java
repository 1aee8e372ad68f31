package com.sydalia.portal.wsinterface;

/**
 * Answer of an adapter web service: the error code ("0" or null when there is none), the whole
 * response XML and the rowsets part of it (null when the response holds no rowsets).
 */
public class WSResponse
{
	private String errorCode;
	private String response;
	private String responseRowsets;

	public WSResponse()
	{
	}

	public WSResponse(String errorCode, String response, String responseRowsets)
	{
		this.errorCode = errorCode;
		this.response = response;
		this.responseRowsets = responseRowsets;
	}

	public String getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode(String errorCode)
	{
		this.errorCode = errorCode;
	}

	public String getResponse()
	{
		return response;
	}

	public void setResponse(String response)
	{
		this.response = response;
	}

	public String getResponseRowsets()
	{
		return responseRowsets;
	}

	public void setResponseRowsets(String responseRowsets)
	{
		this.responseRowsets = responseRowsets;
	}
}
