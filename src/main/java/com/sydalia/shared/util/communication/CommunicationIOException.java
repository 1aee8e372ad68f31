/*
 * IOException with two flags that stay false until set; CommunicationException and
 * CommunicationConnectException read the connect flag to class the failure as a connect error.
 */
package com.sydalia.shared.util.communication;

import java.io.IOException;

public class CommunicationIOException extends IOException {
	private boolean m_connectError = false;
	private boolean m_apacheError = false;

	public CommunicationIOException(String msg) {
		super(msg);
	}

	public void setConnectError(boolean connectError) {
		m_connectError = connectError;
	}

	public boolean isConnectError() {
		return m_connectError;
	}

	public void setApacheError(boolean apacheError) {
		m_apacheError = apacheError;
	}

	public boolean isApacheError() {
		return m_apacheError;
	}

}
