package com.sydalia.tpm.expert.j2ee.informer;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

/**
 * Abstract class of all informers classes.
 */
public abstract class AbstractInformerEventHandler implements ServerClassInterface {

	public static final String WORK_MODE_TAG = "mode";
	public static final String FREE_PARAMS_TAG = "free-parameters";
	public static final String ID_TAG = "id";
	
	/**
	 * Writes success string to the output stream.
	 * @param data object that contains the information to use for the notification
	 */
	public void writeSuccess(ServerClassDataInterface data) throws Exception {
		// A null data object writes nothing and raises no error. The response is encoded as UTF-8
		// bytes and is not flushed or closed here.
		if (data != null) {
			String response = "+PROGRESS\n+100 100\n";
			data.getOutputStream().write(response.getBytes("UTF-8"));
		}
	}
	
}
