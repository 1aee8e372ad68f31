package com.sydalia.shared.util.communication;

import com.sydalia.infra.communication.relay.remote.RemoteI3FPRequestControl;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Marks its failure as a connect error in the internal data so callers can classify it without
 * knowing the concrete type.
 */
public class CommunicationConnectException extends CommunicationException {

	public static final int ERROR_CONNECT_TIMEOUT = 17734;

	public CommunicationConnectException(String msg, Exception e) {
		super(msg, e);
		setInternalData(CONNECT_ERROR, "true");
	}

	public void setUnknownHostError() {
		setInternalData(UNKNOWN_HOST_ERROR, "true");
	}

	public void setConnectTimeoutError() {
		setInternalData(CONNECT_TIMEOUT_ERROR, "true");
	}

	/**
	 * True if the exception was tagged as a connect error, is a CommunicationIOException flagged
	 * as one, or, inside I3FP with the relay active, the relay is not ready.
	 */
	public static boolean isConnectError(Throwable e) {
		if (e instanceof PssInternalException) {
			PssInternalException pssInternalException = (PssInternalException) e;
			if (pssInternalException.getInternalData(CONNECT_ERROR) != null) {
				return true;
			}
		}

		// is it a special communication exception ?
		if (e instanceof CommunicationIOException) {
			CommunicationIOException communicationIOException = (CommunicationIOException) e;
			if (communicationIOException.isConnectError()) {
				return true;
			}
		}

		// we can only know if this is connect error if we know if
		// this is in I3FP task
		// and if the relay is turned on :-)
		// otherwise we have insufficient knowledge
		if (CommunicationForI3FP.inI3FP) {
			boolean relayActive = false;
			try {
				relayActive = QuickRegistry
						.getValueBoolean("/registry/products/infrastructure/relay/settings/active");
			} catch (PssInternalException ex) {
				// bury
			}
			if (!relayActive) {
				return false;
			}
			// the definition of connect error for i3fp is relative to the
			// relay - is it connected or not.
			if (!RemoteI3FPRequestControl.isReady()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * True for a tagged PssInternalException or any UnknownHostException.
	 */
	public static boolean isUnknownHostError(Throwable e) {
		if (e instanceof PssInternalException) {
			PssInternalException pssInternalException = (PssInternalException) e;
			if (pssInternalException.getInternalData(UNKNOWN_HOST_ERROR) != null) {
				return true;
			}
		}
		if (e instanceof UnknownHostException) {
			return true;
		}
		return false;
	}

	// this maybe should not be here
	// mybe should have a priority and go in the top level
	public static boolean isConnectTimeOutException(Throwable e) {
		if (e instanceof PssInternalException) {
			PssInternalException pssInternalException = (PssInternalException) e;
			if (pssInternalException.getInternalData(CONNECT_TIMEOUT_ERROR) != null) {
				return true;
			}
		}
		if (e instanceof SocketTimeoutException) {
			return true;
		}
		return false;
	}
}
