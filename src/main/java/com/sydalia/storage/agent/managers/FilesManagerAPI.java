/*
 * Marker interface: the files manager facade adds nothing beyond what MTSListener declares.
 */
package com.sydalia.storage.agent.managers;

import com.sydalia.shared.multiThreads.mts.MTSListener;

public interface FilesManagerAPI extends MTSListener {

}
