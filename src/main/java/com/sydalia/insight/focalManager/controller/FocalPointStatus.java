package com.sydalia.insight.focalManager.controller;

import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.streams.StringStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;

/**
 * FocalPointStatus
 * Answers a request for the status of the focal point.
 * The status is STARTING while the focal point is starting, FAULT if any
 * mandatory check has failed (or no mandatory checks exist) and START otherwise.
 */
public class FocalPointStatus implements ServerClassInterface
{
  /**
   * Set by getStatus on each request, so it holds the stream of the most recent caller.
   */
  PrintStream stream = null;

  /**
   * Entry point for a status request; it writes a two-line text answer rather than XML.
   */
  public void serverClassFunction(ServerClassDataInterface data) throws Exception
  {

    //receive the input stream and output stream
    InputStream inputStream = null;
    OutputStream outputStream = null;

    try
    {
      inputStream = data.getInputStream();
      outputStream = data.getOutputStream();

    } catch (CommunicationException e)
    {
      throw new CommunicationException();
    }

    // Reached only when both streams were obtained; a failure to get them ends the request with a
    // CommunicationException.
    this.getStatus(inputStream, outputStream);

  }


  /**
   * This function evaluate the focal status
   *
   * @param inputStream  - the socket's input stream
   * @param outputStream - the socket's out stream
   * @throws Exception
   */
  private void getStatus(InputStream inputStream, OutputStream outputStream) throws Exception
  {
    // Every path below reassigns this, so the empty string is never what gets sent.
    String status = "";

    // read the whole request; its content is not used
    StringStream is = new StringStream(inputStream);
    // The request must be fully read before answering, even though its content is ignored.
    is.loadAllToString();

    this.stream = new PrintStream(outputStream);

    try
    {
      Controller controller = Controller.getInstance();
      // -1 means the focal point is still starting
      if (controller.focalStatus() == -1)
      {
        status = "+ SUCCESS" + ErrorConstants.CR;
        status += "+ STARTING" + ErrorConstants.CR;
      }
      else
      {
        // Only type 0 checks decide the status. An empty list gives FAULT, not START.
        Collection checksList = controller.getCheckByType(0);
        if (checksList.size() != 0)
        {
          // check if all mandatory checks are in success status
          ValidityCheck validityCheck;
          Iterator it = checksList.iterator();
          while (it.hasNext())
          {
            validityCheck = (ValidityCheck) it.next();
            if (!validityCheck.getCheckStatus())
            {
              status = "+ SUCCESS" + ErrorConstants.CR;
              status += "+ FAULT" + ErrorConstants.CR;
              break;
            }
            else
            {
              // Rewritten on each passing check; the loop breaks at the first failure, so START
              // stays only if every check passes.
              status = "+ SUCCESS" + ErrorConstants.CR;
              status += "+ START" + ErrorConstants.CR;
            }
          }
        }
        else
        {
          status = "+ SUCCESS" + ErrorConstants.CR;
          status += "+ FAULT" + ErrorConstants.CR;
        }

      }
    }
    catch (Exception e)
    {
      PsiLog.logError("3010155", e);
      // Any error, including a Throwable such as an Error, is answered with FAIL and UNKNOWN
      // instead of being thrown to the caller.
      status = "+ FAIL" + ErrorConstants.CR;
      status += "+ UNKNOWN" + ErrorConstants.CR;
    }
    catch (Throwable e)
    {
      PsiLog.logError("3010155", e);
      status = "+ FAIL" + ErrorConstants.CR;
      status += "+ UNKNOWN" + ErrorConstants.CR;
    }
    // Printed with no explicit flush or close.
    this.stream.print(status);

  }

  public static void main(String[] args)
  {
    FocalPointStatus fpStart = new FocalPointStatus();
  }
}
