/*
 * Contract for components that supply their own list of IVP messages.
 */
package com.sydalia.storage.agent.ivp;

import java.util.List;

public interface IVPSupportable {

    List<IVPMessage> generateIVPMessages();
}
