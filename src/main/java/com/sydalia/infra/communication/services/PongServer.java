/*
 * Answers the "in-ping-pong" service: it drains the request body into a NullOutputStream, then
 * writes "PONG" followed by the communication root folder as UTF-8 bytes.
 */
package com.sydalia.infra.communication.services;

import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.streams.NullOutputStream;

public class PongServer implements ServerClassInterface {
  public static final String SERVICE_ID = "in-ping-pong";

  @Override
  public void serverClassFunction(ServerClassDataInterface myData) throws Exception {
    EnhancedInputStream ein = new EnhancedInputStream(myData.getInputStream());
    // Reaching the end of the request does not close the input stream, which stays under the
    // caller's control.
    ein.setCloseInputOnEnd(false);
    ein.copyTo(new NullOutputStream());
    String result = "PONG" + CommunicationRootFolder.getRootFolder();
    myData.getOutputStream().write(result.getBytes("UTF-8"));
  }
}
