package com.sydalia.portal.responseProcessors;

/**
 * Prepares the adapter response data of a portlet for its renderer.
 */
public interface ResponseProcessor
{
	/**
	 * @return the response data XML the renderer reads
	 */
	String getProcessedResponseString();
}
