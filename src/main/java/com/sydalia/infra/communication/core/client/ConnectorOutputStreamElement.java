package com.sydalia.infra.communication.core.client;

/**
 * Holds either a single byte or a private copy of a slice.
 */
class ConnectorOutputStreamElement
{
	byte[] buffer;
	int off;
	int len;
	int data;
	boolean isBuffer;

	ConnectorOutputStreamElement( int i ) // data
	{
		data = i;
		isBuffer = false;
	}

	ConnectorOutputStreamElement( byte[] pbuffer, int poff, int plen ) // byte[]
	{
		off = poff;
		len = plen;
		// The slice is copied because the caller may reuse its array before close sends it; the copy
		// starts at index 0, so off is kept only as a stored value.
		buffer = new byte[len];
		int j = off;
		for( int i = 0; i < len; i++ )
		{
			buffer[i] = pbuffer[j];
			j++;
		}
		isBuffer = true;
	}
}
