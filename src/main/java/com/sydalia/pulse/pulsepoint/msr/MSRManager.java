/*
 * Sends each bulk of samples to the focal point as one XML SAMPLE message and records whether that
 * send worked, so a later status check can report it. sendSample is the entry point. While the
 * manager is disabled it returns at once; otherwise it builds the text through builtString and
 * wrapMessage, exchanges it through Util.sendAndRecieveFocalMessage and parses the reply in
 * checkRecievedFocalXmlErrors. The outcome is kept in the shared lastException field, which
 * generateIVPMessages turns into one error or info message. The manager starts disabled, so
 * setEnable(true) must be called before any bulk is sent.
 */
package com.sydalia.pulse.pulsepoint.msr;

import com.sydalia.pulse.pulseInfra.ivp.IVPErrorMessage;
import com.sydalia.pulse.pulseInfra.ivp.IVPInfoMessage;
import com.sydalia.pulse.pulseInfra.ivp.IVPMessage;
import com.sydalia.pulse.pulseInfra.multiThreads.mtq.Bulk;
import com.sydalia.pulse.pulsepoint.CommunicationErrorException;
import com.sydalia.pulse.pulsepoint.CommunicationTimeoutException;
import com.sydalia.pulse.pulsepoint.InformFocalAvailabilityException;
import com.sydalia.pulse.pulsepoint.MalformedXmlException;
import com.sydalia.pulse.pulsepoint.Tags;
import com.sydalia.pulse.pulsepoint.Util;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/*
 * @Description: MSRManager sends bulks of samples to the InformFocal and keeps the status of the last send.
 */
public class MSRManager implements MSRServices
{
    /**
     * Starts false, so every bulk is dropped until setEnable(true) is called; it is volatile so
     * that a switch made by one thread is seen by the thread that sends.
     */
    private volatile boolean isEnabled = false;
    /**
     * Holds null after a successful send, otherwise the exception that send failed with.
     * sendSample writes it and generateIVPMessages reads it, possibly from another thread, hence
     * volatile.
     */
    private volatile Exception lastException = null;
    private static LogServices rLogger = LogWizard.getLogger("com.sydalia.alerts.informpoint.MSR", "PU", "PUPNT", true);

    // encoding of the XML that is sent and parsed
    private static final String XML_ENCODING = "UTF-8";

    public MSRManager()
    {
    }

    /*
     * @Description: Sends a sample to the InformFocal as an XML message and checks the InformFocal response.
     *			   The last exception (or null on success) is kept for the IVP messages.
     * @param : a bulk of collection objects (related to a single sample)
     */
    public void sendSample(Bulk bulk) throws CommunicationErrorException, CommunicationTimeoutException, MalformedXmlException, InformFocalAvailabilityException
    {
        // A disabled manager leaves lastException untouched, so the status from
        // generateIVPMessages still reflects the last send made while enabled.
        if (false == isEnabled())
        {
            if (rLogger.finerActive()) rLogger.finer("3501001:The MSRManager is disabled. The Bulk of samples will not be send");
            return;
        }
        String xmlOut = builtString(bulk);

        if (rLogger.finerActive()) rLogger.finer( "3501000:The XML that will be sent to the InformFocal is:" + xmlOut);
        String xmlIn;

        // Each communication failure is recorded as the last exception before being rethrown
        // unchanged, so the caller and the status report see the same exception.
        try
        {
            xmlIn = Util.sendAndRecieveFocalMessage("pu-focal", xmlOut);
        }
        catch (CommunicationTimeoutException e)
        {
            setLastException(e);
            rLogger.log(LogServices.WARNING, "3501002", e);
            throw e;
        }
        catch (CommunicationErrorException e)
        {
            setLastException(e);
            rLogger.log(LogServices.WARNING, "3501003", e);
            throw e;
        }

        if (rLogger.finerActive()) rLogger.finer("3501004:The returned XML from the InformFocal is:" + xmlIn);

        // checking the state of the xmlIn
        try
        {
            checkRecievedFocalXmlErrors(xmlIn);
        }
		catch (MalformedXmlException e)
		{
            setLastException(e);
            rLogger.log(LogServices.WARNING, "3501005", e);
            throw e;
        }
		catch (InformFocalAvailabilityException e)
		{
            setLastException(e);
            rLogger.log(LogServices.WARNING, "3501006", e);
            throw e;
        }
		catch (Exception e)
		{
            // Any other exception escaping the check is recorded as itself, not as the
            // MalformedXmlException thrown next, so the status report names its class. For
            // example, a NullPointerException appears as "Unexpected Exception of
            // type:java.lang.NullPointerException".
            setLastException(e);
            rLogger.log(LogServices.WARNING, "3501007", e);
            throw new MalformedXmlException("3501007: Unknown Error while checking the returned xml from the InformFocal");
        }
        // Reached only when the reply carried the success code, so the recorded status is cleared
        // to success.
        setLastException(null);
    }

    /*
     * @Description: Enable/Disable the MSRManager activation.
     * @param enable: true will enable the MSRManager, false will disable it.
     */
    public void setEnable(boolean enable)
    {
        this.isEnabled = enable;
    }


    private boolean isEnabled()
    {
        return this.isEnabled;
    }

    /*
     * @Description: Builds an XML message string from a bulk of collection objects.
     * @param bulk : a Bulk of collection objects
     * @return : an XML string for sending to the InformFocal.
     */
    String builtString(Bulk bulk)
    {
        // Concatenates each element's toString in index order with no separator. An empty bulk
        // yields an empty body, which is still wrapped and sent.
        StringBuffer str = new StringBuffer();

        for (int i = 0; i < bulk.size(); i++)
        {
            str.append(bulk.get(i).toString());
        }
        return wrapMessage(str.toString(), bulk.isUrgent());
    }

    /*
     * @Description: Wraps a string with the XML header and the message tag for sending it to the InformFocal.
     * @param str : a string that represents a bulk of collection objects.
     * @return : an XML string for sending to the InformFocal.
     */
    private String wrapMessage(String str, boolean isUrgent)
    {
        // For example, installation id 7 and an urgent bulk give the declaration naming
        // XML_ENCODING followed by <message name="SAMPLE" installation_id="7" is_urgent="Y">, the
        // body and </message>.
        String res = "<?xml version=\"1.0\" encoding = " + "'" + XML_ENCODING + "'?>" +
                "<message name=\"SAMPLE\" installation_id=\"" + Util.getPointInstallationId() + "\" is_urgent=\"" + (isUrgent?"Y":"N") + "\">" + str + "</message>";

        return res;
    }

    /*
     * @Description: Parse the xml that was returned from the InformFocal and throw an exception if it reports an error
     * @param xmlIn : an xml that was returned from the InformFocal
     */
    private void checkRecievedFocalXmlErrors(String xmlIn) throws MalformedXmlException, InformFocalAvailabilityException
    {
        Element xmlRootElement = null;
        try
        {
            // A null reply fails here and, like any failure in this block, surfaces as the 3501008
            // MalformedXmlException. Trimming first removes whitespace before the XML declaration,
            // which an XML parser rejects.
            xmlIn = xmlIn.trim();
            SAXBuilder builder = new SAXBuilder();
            // do not resolve external entities in the returned xml
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // The reply string is encoded with XML_ENCODING and handed to the parser as a byte
            // stream.
            Document xmlDoc = builder.build(new ByteArrayInputStream(xmlIn.getBytes(XML_ENCODING)));
            xmlRootElement = xmlDoc.getRootElement();
        }
        catch (Exception e)
        {
			if (rLogger.finerActive())
			   rLogger.finer("3501008: Failed to build an xml Document from the reutrned xml:" + xmlIn + ":", e);
			throw new MalformedXmlException("3501008: Failed to build an xml Document from the reutrned xml:" + xmlIn);
        }

        int errorId;
        try
        {				
            // The MalformedXmlException thrown inside this block for a missing response child or
            // id attribute is caught by the handler below and replaced. Callers therefore always
            // receive the 3501011 message from this block.
            Element xmlResponseElement = xmlRootElement.getChild("response");
            if (null == xmlResponseElement)
            {
                if (rLogger.finerActive()) rLogger.finer("3501009: Tag name was not found in the returned XML from the InformFocal after sending the message. The returned xml is:" + xmlIn);
                throw new MalformedXmlException("3501009: Tag name was not found in the returned XML from the InformFocal after sending the message.");
            }

            Attribute errorIdElement = xmlResponseElement.getAttribute("id");
            if (null == errorIdElement)
            {
                if (rLogger.finerActive()) rLogger.finer("3501010: Attribute name id was not found in the returned XML from the InformFocal after sending the message. The returned xml is:" + xmlIn);
                throw new MalformedXmlException("3501010: Attribute name id was not found in the returned XML from the InformFocal after sending the message.");
            }
            // getIntValue fails on a non-numeric id such as "abc", which also ends in the 3501011
            // exception.
            errorId = errorIdElement.getIntValue();
        }
        catch (Exception e)
        {
			if (rLogger.finerActive()) rLogger.finer("3501011: Exception was thrown while parsing the return XML from the InformFocal (check the error id):The returned xml is: " + xmlIn, e);
			throw new MalformedXmlException("3501011: Unknown Error while parsing the returned xml from the Inform/Alerts FocalPoint.\n" +
											"Make sure the Performance Warehouse database instance is up.\n" +
			                                "The returned xml is:" + xmlIn);
        }

        // Only the success code returns normally. The malformed code and any unknown code become
        // MalformedXmlException, while the reject code becomes InformFocalAvailabilityException,
        // which sendSample rethrows under its own log code.
        switch (errorId)
        {
            case (Tags.SEND_SUCCESS_ERROR_CODE):
            {
                if (rLogger.finerActive()) rLogger.finer("3501012:SEND_SUCCESS_ERROR_CODE was returned from the InformFocal after sending the message");
                break;
            }
            case (Tags.MALFORMED_ERROR_CODE):
            {
				rLogger.log(LogServices.WARNING, "3501013");
                throw new MalformedXmlException("3501013: MALFORMED_ERROR_CODE was returned from the InformFocal");
            }
            case (Tags.REJECT_ERROR_CODE):
            {
				rLogger.log(LogServices.WARNING, "3501014");
                throw new InformFocalAvailabilityException("70017: REJECT_ERROR_CODE was returned from the InformFocal");
            }
            default:
            {
				rLogger.log(LogServices.WARNING, "3501015", new Object[]{new Integer(errorId)});
				throw new MalformedXmlException("3501015: UNKNONW_ERROR_CODE was returned from the InformFocal:error ID-(" + errorId + ")");
            }
        }
    }
	
	/**
	 * Maps a recorded exception to the text used as %P1% in the error message, with an operator
	 * hint for each known type; the first instanceof check that matches decides the text.
	 */
	private static String getExceptionKind(Exception e)
	{
		if (e != null)
		{
			if (e instanceof CommunicationTimeoutException)
				return "communication timeout exception to the Alerts/FocalPoint\n" +
					   "Make sure the Alerts/FocalPoint is running. Verify The " +
					   "Alerts/FocalPoint is working properly (select it in the AdminPoint and click on Verify)\n" +
					   "Check for any error in the Alerts/FocalPoint log file";

			if (e instanceof CommunicationErrorException)
				return "communication exception to the Alerts/FocalPoint\n" +
					   "Make sure the Alerts/FocalPoint is running. Verify The " +
					   "Alerts/FocalPoint is working properly (select it in the AdminPoint and click on Verify)\n" + 
					   "Check for any error in the Alerts/FocalPoint log file";

			if (e instanceof MalformedXmlException)
				return "malformed report exception from the Alerts/FocalPoint\n" +
					   "Check for any error in the Alerts/FocalPoint log file";

			if (e instanceof InformFocalAvailabilityException)
				return "Alerts/FocalPoint availability exception\n" +
                       "Make sure the i3 FocalPoint and the Alerts/FocalPoint are running";

			// Any other type, such as one recorded by the generic handler in sendSample, is
			// reported by class name only.
			return "Unexpected Exception of type:" + e.getClass().getName();
		}
		// Reached only for null, which generateIVPMessages never passes in.
		return "No-Exception";
	}

	private void setLastException(Exception e)
	{
		this.lastException = e;
	}

	private Exception getLastException()
	{
		return this.lastException;
	}

	/**
	 * Returns a list holding exactly one message about the last send. Before any send has been
	 * recorded lastException is null, so the success info message is returned.
	 */
	public ArrayList<IVPMessage> generateIVPMessages()
	{
		ArrayList<IVPMessage> ivpMessagesList = new ArrayList<IVPMessage>();
	    IVPMessage	ivpMessage;

		Exception e = getLastException();
		if (e != null)
		{
			String exceptionKind = getExceptionKind(e);
			// %P1% receives the exception kind and %P2% the exception's own message, and the
			// exception itself is attached.
			ivpMessage = new IVPErrorMessage("com.sydalia.pulse.pulsepoint.msr.sendBulkStatus",
                                "_none_",
								"Hold the last send bulk status (exception or success)",
								"2410",
								"Unable to send last report bulk to Inform/Alerts FocalPoint. Reason: %P1%.~(%P2%).",
								new Object[]{exceptionKind, e.getMessage()},
								e);
		}
		else // The last bulk was delivered successfully
		{
		    ivpMessage = new IVPInfoMessage("com.sydalia.pulse.pulsepoint.msr.sendBulkStatus",
							  "_none_",
							  "Hold the last send bulk status (exception or success)",
							  "DEFAULT_OBJECT_TYPE",
							  "Sending the last bulk to the Alerts/FocalPoint was successful");
		}

		ivpMessagesList.add(ivpMessage);
		return ivpMessagesList;
	}

}
