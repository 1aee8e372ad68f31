/*
 * Sends XML requests through ClientRequestor under a message code, then keeps polling with
 * __progress requests until the response reports its progress step finished or carries an abort
 * attribute. Every round trip goes through sendSingleRequest, which puts in the current session
 * id, drains any extra returned stream, checks for errors (pressing a configured button for mapped
 * error codes), picks up a new session id, and answers the server's user actions: file sizes, file
 * transfers and restart. The public sendRequest overloads build the requests root, run the
 * progress loop and keep the last response without its progress element. Session, user id, alias,
 * output and files source are read on every send, so set them before sending.
 */
package com.sydalia.shared.util.requests.progress;

import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.requests.progress.user.notify.actions.files.ActionFile;
import com.sydalia.shared.util.requests.progress.user.notify.actions.files.ActionFileSize;
import com.sydalia.shared.util.requests.progress.user.notify.actions.files.ActionFilesSizes;
import com.sydalia.shared.util.requests.progress.user.notify.actions.files.ActionFilesTransfers;
import com.sydalia.shared.util.requests.progress.user.notify.actions.files.ActionsFiles;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.streams.NullOutputStream;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.ui.ButtonType;
import com.sydalia.shared.util.xml.XMLAnswerException;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.HashMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;

public class ProgressRequestor
{
    /**
     * When true, every request is printed, including progress polls, and so is every raw response
     * before the error check.
     */
    private boolean m_fullDebug;

    // session id
    private String m_session = null;
    // user id
    private Integer m_userId = null;
    // messages to send to
    private String m_messageCode;
    /**
     * Error number of the most recently checked response; checkError resets it to 0 when that
     * response has no error.
     */
    private int m_responseErrorCode;
    // errors to automatically press for
    private HashMap<Integer, ButtonType> m_autoButtons = new HashMap<Integer, ButtonType>();
    // server alias to send to next
    private String m_alias = null;
    // out, for debug
    private PrintStream m_out = System.out;
    // files source folder
    private String m_filesSource;
    // auto handled exception
    private Exception m_autoErrorHandled = null;
    // last response
    private Element m_lastResponse;

    public ProgressRequestor(String messageCode)
    {
        setMessageCode(messageCode);
    }

    public void setMessageCode(String messageCode)
    {
        m_messageCode = messageCode;
    }

    public void setUserId(int userId)
    {
        m_userId = userId;
    }

    public void setOutput(PrintStream out)
    {
        m_out = out;
    }

    public void setAlias(String alias)
    {
        m_alias = alias;
    }

    public void setFilesSource(String source)
    {
        m_filesSource = source;
    }

    /**
     * Holds the response child of the last result of sendRequest(Element), with its progress
     * removed. It is null before any send, and it is not updated when a send returns null.
     */
    public Element getLastResponse() throws PssInternalException
    {
        return m_lastResponse;
    }
    
    public Element sendRequest(String requestType) throws PssInternalException
    {
        return sendRequest(requestType, null);
    }

    public Element sendRequest(String requestType, Element data)
            throws PssInternalException
    {
        return sendRequest(requestType, data, null, true);
    }

    /**
     * Example: sendRequest("x", null, "7", true) with user id 5 builds <requests><request id="7"
     * type="x"><login-user-id>5</login-user-id></request></requests>. With wrapWithRequests false,
     * the request element itself becomes the root that is sent.
     */
    public Element sendRequest(String requestType, Element data,
            String requestId, boolean wrapWithRequests) throws PssInternalException
    {
        Element request = new Element("request");
        if (data != null)
        {
            // The data element is cloned and renamed, so the caller's element keeps its name and
            // its place in its own tree.
            request = (Element) data.clone();
            request.setName("request");
            request.detach();
        }
        if (m_userId != null)
        {
            request.addContent(new Element("login-user-id").setText(m_userId
                    .toString()));
        }
        if (requestId != null)
        {
            request.setAttribute("id", requestId);
        }
        request.setAttribute("type", requestType);

        Element requests = new Element("requests");
        if (wrapWithRequests)
        {
            requests.addContent(request);
        } else
        {
            requests = request;
        }

        return sendRequest(requests);
    }

    public void sendStartSessionRequest() throws Exception
    {
        sendRequest("__session_start");
    }

    public void sendEndSessionRequest() throws Exception
    {
        sendRequest("__session_end");
    }

    /**
     * Runs one round trip, then polls until progress ends, and returns the final result (null when
     * the server sent neither XML nor a stream).
     */
    public Element sendRequest(Element request) throws PssInternalException
    {
        Element result = sendSingleRequest(request, true);
        result = sendProgressLoop(result);
        if (result == null)
            return null;
        m_lastResponse = result.getChild("response");
        if (m_lastResponse != null)
        {
            // The progress child is removed from the live tree, so the response printed below no
            // longer shows it either.
            m_lastResponse.removeChild("progress");
        }
        
        println("\n" + new EnhancedTime().getTimeForTextMessage()
                + " response:\n" + new XmlPrinter(result).toString() + "\n");

        return result;
    }

    // private stuff

    private void println(String line)
    {
        print(line + "\n");
    }

    private void print(String data)
    {
        if (m_out == null)
            return;
        m_out.print(data);
    }

    public int getLastResponseErrorCode()
    {
        return m_responseErrorCode;
    }

    /**
     * Reads response/session-id from a requests root and remembers it for later requests.
     */
    private void getSession(Element response)
    {
        if (response == null)
            return;
        response = response.getChild("response");
        if (response == null)
            return;
        String session = response.getChildText("session-id");
        // only override, don't clear
        if (session != null)
            m_session = session;
    }

    /**
     * Returns the checked root of the answer, which may be the answer to a follow-up request sent
     * automatically for an error button or a user action.
     */
    private Element sendSingleRequest(Element request, boolean print)
            throws PssInternalException
    {
        XmlPrinter printer = new XmlPrinter(request);

        // The session id replaces any existing session-id under the root's first request child, so
        // the root must contain a request child whenever a session is known.
        if (m_session != null)
        {
            Element realRequest = request.getChild("request");
            realRequest.removeChildren("session-id");
            realRequest.addContent(new Element("session-id").setText(m_session));
        }

        if (print || m_fullDebug)
        {
            println("\n\n" + new EnhancedTime().getTimeForTextMessage()
                   + " send request " + m_messageCode + " data:\n" + printer.toString());
        }

        ClientRequestor requestor;
        if (m_alias == null)
        {
            requestor = new ClientRequestor(m_messageCode);
        } else
        {
            requestor = new ClientRequestor(m_messageCode, m_alias);
        }

        // The JDOM Document constructor refuses an element that still has a parent, so the request
        // is detached first.
        request.detach();
        Document currentDoc = new Document(request);
        ClientData data = new ClientData(currentDoc);
        data = requestor.sendAndReceive(data);
        Document result = data.getReturnedXml();
        InputStream retStream = data.getReturnedInputStream();

        // we got stream instead of xml response
        if (retStream != null)
        {
            if (result == null)
            {
                // The stream is parsed as the XML answer.
                XmlBuilder builder = new XmlBuilder(retStream);
                result = builder.getDocument();
            } else
            {
                // we got stream along with xml response
                // we must read it to be able to send other requests
                EnhancedInputStream ein = new EnhancedInputStream(retStream);
                ein.copyTo(new NullOutputStream());
            }
        }

        if (result == null)
            return null;

        Element root = result.getRootElement();

        if (m_fullDebug)
        {
            println("\n" + new EnhancedTime().getTimeForTextMessage()
                    + " response:\n" + new XmlPrinter(result).toString() + "\n");
        }

        try
        {
            // checkError may return a different root, namely the answer to an automatic button
            // press; an unmapped error prints the failing response and is rethrown.
            root = checkError(root);
        } catch (PssInternalException e)
        {
            if (m_out != null)
                new XmlPrinter(root).print(m_out);
            throw e;
        }

        // The session is read after the error check, so it comes from the answer that is finally
        // kept.
        getSession(root);

        root = checkUserAction(root);

        return root;
    }

    /**
     * Prints "Progress" once, a dot per poll and then "Done". There is no limit on polls; the loop
     * ends only when continueProgress returns false.
     */
    private Element sendProgressLoop(Element last) throws PssInternalException
    {
        boolean printed = false;

        Element result = last;
        while (continueProgress(result))
        {
            if (!printed)
            {
                printed = true;
                print("Progress");
            }
            print(".");

            // A poll carries no data of its own; sendSingleRequest adds the session id, and the
            // poll is printed only in full debug.
            String progress = "<requests name=\"sendloop\"><request id=\"1\" type=\"__progress\"></request></requests>";
            Element root = XmlBuilder.loadString(progress).getRoot();
            result = sendSingleRequest(root, false);
        }

        if (printed)
        {
            println("Done");
        }

        return result;
    }

    /**
     * Returns false when there is no result or no response child, when the response has an __abort
     * attribute, or when its progress is done.
     */
    private boolean continueProgress(Element responses)
            throws PssInternalException
    {
        if (responses == null)
            return false;
        Element response = responses.getChild("response");
        if (response == null)
            return false;

        if (abortResponse(response))
        {
            return false;
        }

        if (progressDone(response))
        {
            return false;
        }

        return true;
    }

    private boolean abortResponse(Element e) throws PssInternalException
    {
        // Any value of the attribute stops polling, including an empty one.
        String abort = e.getAttributeValue("__abort");
        if (abort != null)
        {
            return true;
        }
        return false;
    }

    private Element checkError(Element element) throws PssInternalException
    {
        try
        {
            XmlAnswer.checkNoErrorAllLevels(element);
            m_responseErrorCode = 0;
            return element;
        } catch (XMLAnswerException e)
        {
            m_responseErrorCode = e.getErrorNumber();
            return handleAutoButton(e);
        }
    }

    /**
     * Depends on checkError having just set m_responseErrorCode. The press answer passes through
     * checkError again, so a chain of mapped errors is pressed one after another; an unmapped
     * error rethrows the original exception.
     */
    private Element handleAutoButton(PssInternalException e)
            throws PssInternalException
    {
        Integer error = new Integer(m_responseErrorCode);
        ButtonType button = m_autoButtons.get(error);

        if (button == null)
            throw e;

        // Kept for ensureAutoErrorAndClear; a later automatic press overwrites it.
        m_autoErrorHandled = e;

        println("Got exception, and pressing " + button + "\n" + error + ":"
                + ExceptionHandler.getMessageStack(e, true));
        String press = "<requests name='autobutton'><request id='1' type='__user_action'>"
                + "<button>" + button + "</button>" + "</request></requests>";

        Element root = XmlBuilder.loadString(press).getRoot();
        return sendSingleRequest(root, true);
    }

    /**
     * Checks that an automatic press happened for this error number. The stored error is cleared
     * only on a match, so a following check needs a new occurrence.
     */
    public void ensureAutoErrorAndClear(int errorNumber) throws Exception
    {
        if (m_autoErrorHandled == null)
            throw new Exception("error " + errorNumber
                    + " should had occur, but no error occured");
        if (PssInternalException.getError(m_autoErrorHandled).getCode() != errorNumber)
        {
            throw new Exception("error " + errorNumber
                    + " should had occur, but error "
                    + PssInternalException.getError(m_autoErrorHandled).getCode()
                    + " occured");
        }

        m_autoErrorHandled = null;
    }

    /**
     * Actions are tried in a fixed order: file sizes, then file transfers, then restart. Any other
     * user-action element throws.
     */
    private Element checkUserAction(Element element)
            throws PssInternalException
    {
        Element response = element.getChild("response");
        if (response == null)
            return element;

        Element userAction = response.getChild("user-action");
        if (userAction == null)
            return element;

        Element filesSizes = userAction.getChild((new ActionFilesSizes())
                .getActionName());
        if (filesSizes != null)
        {
            return handleFilesSizes(userAction);
        }

        Element filesTransfer = userAction.getChild((new ActionFilesTransfers())
                .getActionName());
        if (filesTransfer != null)
        {
            return handleFilesTransfers(userAction);
        }

        Element restart = userAction.getChild("restart");
        if (restart != null)
        {
            // The timeout is compared with differences of System.currentTimeMillis, so it is in
            // milliseconds. A missing or non-numeric value throws NumberFormatException.
            return handleRestart(Long.parseLong(restart.getChildText("timeout")));
        }

        // we don't know how to handle this
        throw new InfraException(null, "user action signaled");
    }
    
    /**
     * Waits for the server to go down, then to come back, and then sends __restart_recover through
     * the full sendRequest, so polling and m_lastResponse apply to it.
     */
    private Element handleRestart(long timeout) throws PssInternalException
    {
        // handle expected problem
        handleRestartWaitForStop(timeout);
        
        // wait for server back
        handleRestartWaitForStart(timeout);
        
        return sendRequest("__restart_recover");
    }

    /**
     * The server is expected to drop the connection while it restarts, so a connect error counts
     * as the stop. The elapsed time is checked first: with timeout 60000, an error after 70000 ms
     * fails even when it is a connect error.
     */
    private void handleRestartWaitForStop(long timeout) throws PssInternalException
    {
        Element data = new Element("request").addContent(new Element("restart"));
        
        long startTime = System.currentTimeMillis();
        
        println("restart request - wait for stop");

        try
        {
            sendRequest("__user_action", data);
            return;
        }
        catch (PssInternalException e)
        {
            // too long wait - error anyway
            if ((System.currentTimeMillis() - startTime) > timeout)
            {
                throw new InfraException(e, "timeout waiting for restart " + timeout);
            }
            
            // connect error - ignore
            if (CommunicationConnectException.isConnectError(e))
            {
                println("ignoring expected connect error in restart:\n" + e.getMessageStackTrace());
                return;
            }
            
            // some other error
            throw e;
        }
    }

    /**
     * Sends restart-complete under the message code "in-update-simple", and the finally block
     * restores the original code even when sending fails. Connect errors sleep 5000 ms and retry
     * until the elapsed time, counted from the start of this method, passes the timeout. Any other
     * error is rethrown at once.
     */
    private void handleRestartWaitForStart(long timeout) throws PssInternalException
    {
        long startTime = System.currentTimeMillis();

        while (true)
        {
            println("restart request - wait for start");

            try
            {
                String originalCode = m_messageCode;
                try
                {
                    m_messageCode = "in-update-simple";
                    sendRequest("restart-complete");
                }
                finally
                {
                    m_messageCode = originalCode;
                }
                
                // server up
                return;
            }
            catch (PssInternalException e)
            {
                // too long wait - error anyway
                if ((System.currentTimeMillis() - startTime) > timeout)
                {
                    throw new InfraException(e, "timeout waiting for restart " + timeout);
                }
                
                // connect error - ignore
                if (CommunicationConnectException.isConnectError(e))
                {
                    println("ignoring expected connect error in wait for start:\n" + e.getMessageStackTrace());
                    EnhancedTime.sleep(5000);
                    continue;
                }
                
                // some other error
                throw e;
            }
        }
    }

    /**
     * Every listed file is answered with the same size, 5 * 1024 * 1024 = 5,242,880 bytes. The
     * reply goes out as a __user_action request, and its answer is checked like any other.
     */
    private Element handleFilesSizes(Element userAction) throws PssInternalException
    {
        XmlPrinter printer = new XmlPrinter(userAction);
        printer.setFormat(Format.getCompactFormat());
        println("Got request for files sizes\n" + printer.toString());

        ActionsFiles sizes = new ActionFilesSizes(userAction);
        for (ActionFile file : sizes.getFiles().values())
        {
            ActionFileSize size = (ActionFileSize) file;
            // 5mb
            size.setSize(5 * 1024 * 1024);
        }
        String sizesXml = new XmlPrinter(sizes.toXml()).toString();

        String sendXml = "<requests name='filesize'><request id='1' type='__user_action'>"
                + sizesXml + "</request></requests>";

        Element root = XmlBuilder.loadString(sendXml).getRoot();
        return sendSingleRequest(root, true);
    }

    /**
     * The transfers XML is sent back unchanged, but only after every file has been copied, so the
     * server sees the files already in place.
     */
    private Element handleFilesTransfers(Element userAction) throws PssInternalException
    {
        XmlPrinter printer = new XmlPrinter(userAction);
        printer.setFormat(Format.getCompactFormat());
        println("Got request for files transfers\n" + printer.toString());

        ActionsFiles transfers = new ActionFilesTransfers(userAction);

        String transfersXml = new XmlPrinter(transfers.toXml()).toString();

        String sendXml = "<requests name='filetransfer'><request id='1' type='__user_action'>"
                + transfersXml + "</request></requests>";

        Element root = XmlBuilder.loadString(sendXml).getRoot();

        for (ActionFile actionFile : transfers.getFiles().values())
        {
            simulateFileTransfer(actionFile);
        }

        return sendSingleRequest(root, true);
    }

    /**
     * Copies m_filesSource/name to distribution/name relative to the working directory.
     * setFilesSource must be called before a transfer request arrives.
     */
    private void simulateFileTransfer(ActionFile actionFile)
            throws PssInternalException
    {
        String from = actionFile.getFileName();
        checkRelativeName(from);
        new EnhancedFile(m_filesSource + "/" + from)
                .copyToFile("distribution/"
                        + actionFile.getFileName());
    }

    /**
     * Rejects null names, absolute paths, names starting with / or \, any colon (which covers
     * drive letters) and any whole ".." segment split on / or \. For example "a/../b" is rejected,
     * while "a/b..c" passes.
     */
    private static void checkRelativeName(String name) throws PssInternalException
    {
        if (name == null || new java.io.File(name).isAbsolute()
                || name.startsWith("/") || name.startsWith("\\")
                || name.indexOf(':') >= 0)
        {
            throw new InfraException(null, "invalid file name: " + name);
        }
        for (String part : name.split("[/\\\\]"))
        {
            if (part.equals(".."))
            {
                throw new InfraException(null, "invalid file name: " + name);
            }
        }
    }

    /**
     * Progress is done when there is no progress child, or when step/current equals step/out-of as
     * text: "3" and "10" keep polling, "10" and "10" stop. A progress element must then contain a
     * step with a current value.
     */
    private boolean progressDone(Element e)
    {
        Element p = e.getChild("progress");
        if (p == null)
            return true;

        Element s = p.getChild("step");
        String c = s.getChildText("current");
        String o = s.getChildText("out-of");

        if (c.equals(o))
            return true;
        return false;
    }

    /**
     * A null button removes the mapping, so that error number is thrown again instead of pressed.
     */
    public void setButtonForError(int errorNumber, ButtonType button)
    {
        if (button == null)
        {
            m_autoButtons.remove(new Integer(errorNumber));
        } else
        {
            m_autoButtons.put(new Integer(errorNumber), button);
        }
    }

    public void setFullDebug(boolean full)
    {
        m_fullDebug = full;
    }

    /**
     * Overrides the session directly; later responses replace it only when they carry a non-null
     * session-id.
     */
    public void setSession(String id)
    {
        m_session = id;
    }
}
