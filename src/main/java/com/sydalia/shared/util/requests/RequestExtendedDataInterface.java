package com.sydalia.shared.util.requests;

/**
Implemented by a request that needs to know the context it is invoked in
(the handler, the request code and id). The data is set before the request is performed.
@see RequestExtendedData
*/
public interface RequestExtendedDataInterface
	{
	/**
	Sets the context of the request, called before the request is performed.
	@param data The context of the request.
	*/
	public void setExtendedData(RequestExtendedData data);
	}
