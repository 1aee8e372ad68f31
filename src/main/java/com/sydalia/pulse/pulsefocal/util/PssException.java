/*
 * Carries a numeric error code with its message and logs each failure when it is constructed,
 * through the logger taken from FocalController. The static printException overloads pick log keys
 * and levels from which details are given, and treat code 5001 apart from the others. The xmlErr
 * overloads turn the code and this exception, or a plain message, into an alert XML document
 * through AlertsXmlBuilder. The static ones also print that document to a string, and return a
 * fixed XML string if building or printing fails.
 */
package com.sydalia.pulse.pulsefocal.util;

import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.xml.AlertsXmlBuilder;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.io.PrintWriter;
import java.io.StringWriter;

import oracle.xml.parser.v2.XMLDocument;

public class PssException extends Exception
{
	public final int    ErrSocketClosed 		= 1401;
	/**
	 * Error code set by the constructors; the xmlErr overloads without an id use it.
	 */
	public        int 	InternalNumber			= 0;

    /**
     * Read once, when the class is initialised, so it keeps whatever FocalController.rLogger
     * referred to at that moment.
     */
    private static LogServices rLogger = FocalController.rLogger;

    //--- Constructors --------------------------------------------
	public PssException(int    pInternalNumber,
		                String pFrom,
		                Exception pE)
	{
		// The message comes from the wrapped exception, so pE must be non-null here.
		super(pE.getMessage());

		InternalNumber = pInternalNumber;

		// Resolves to the static overload that takes an Exception and logs under key 3580073.
		this.printException(InternalNumber,pFrom,pE);

	}

	public PssException(int    pInternalNumber,
		                String pFrom,
		                String pMsg)
	{
		super(pMsg);

		InternalNumber = pInternalNumber;

		// Resolves to the String overload.
		this.printException(InternalNumber,pFrom,pMsg);

	}


    //--- Methods -------------------------------------------------

	public static void printException(int pInternalNumber,
		                              String pFrom,
		                              Exception pE,
                                      XMLDocument pInDoc)
	{
		StringWriter w        = new StringWriter();
		StringWriter wInDoc   = new StringWriter();

        // A failure while printing the trace or the document is swallowed, so wInDoc may be
        // partial or empty and the log call still runs.
        try
        {
    		pE.printStackTrace(new PrintWriter(w));
    		pInDoc.print(new PrintWriter(wInDoc));
        }
        catch(Exception ei){}


        // internal number 5001 is logged under its own message key
        if (pInternalNumber == 5001)
        {
            rLogger.log(LogServices.CONFIG,"3580000", new Object[]{new Integer(pInternalNumber),pFrom,wInDoc},pE);

        }
        else
            rLogger.log(LogServices.CONFIG,"3580001", new Object[]{new Integer(pInternalNumber),pFrom,wInDoc},pE);


	}

	public static void printException(int pInternalNumber,
		                              String pFrom,
                                      Exception pE)

	{
        rLogger.log(LogServices.CONFIG,"3580073", new Object[]{new Integer(pInternalNumber),pFrom},pE);

	}

    public static void printException(int pInternalNumber,
		                              String pFrom,
		                              String pMessage)
	{
        // Logged at CONFIG for every code, 5001 included.
        rLogger.log(LogServices.CONFIG,   "3580003", new Object[]{new Integer(pInternalNumber),pFrom,pMessage});

		// internal number 5001 is not reported at level 2
		if (pInternalNumber != 5001)
        {
            rLogger.log(LogServices.WARNING,   "3580004", new Object[]{new Integer(pInternalNumber),pMessage});
        }

	}

    public static void printException(int    pInternalNumber,
		                              String pFrom,
		                              String pMessage,
                                      String pStack)
	{
        // The WARNING entry holds only the code and message; the origin and the caller's stack
        // text go only to the CONFIG entry.
        rLogger.log(LogServices.WARNING,    "3580005", new Object[]{new Integer(pInternalNumber),pMessage});
		rLogger.log(LogServices.CONFIG,    "3580006", new Object[]{new Integer(pInternalNumber),pFrom,pMessage,pStack});
    }

    //--- xmlErr -----------------------------------------------------------
    public XMLDocument xmlErr(XMLDocument pInDoc)
    {
        // Uses the stored InternalNumber as the alert id.
        return xmlErr(InternalNumber, pInDoc);
    }

    public XMLDocument xmlErr(int pId,XMLDocument pInDoc)
    {
        AlertsXmlBuilder Builder = new AlertsXmlBuilder();
        // The builder receives this exception itself along with the incoming document.
        return Builder.xmlErr(pId, this, pInDoc);
    }

    public XMLDocument xmlErr()
    {
        return xmlErr(InternalNumber);
    }

    public XMLDocument xmlErr(int pId)
    {
        AlertsXmlBuilder Builder = new AlertsXmlBuilder();
        return Builder.xmlErr(pId, this);
    }

    public XMLDocument xmlErr(int pId,String pErrMessage)
    {
        AlertsXmlBuilder Builder = new AlertsXmlBuilder();
        // Builds from the given message alone; neither this exception nor its stored code is
        // passed.
        return Builder.xmlErr(pId, pErrMessage);
    }


    //--- static xmlErr ----------------------------------------------------
    public static String xmlErr(int pId,String pFrom,Exception ex,XMLDocument pInDoc)
    {
        // An exception from building, printing or logging falls to the catch, which logs under
        // 3580008 and returns the fixed fallback XML instead.
        try
        {
            AlertsXmlBuilder  xBuilder = new AlertsXmlBuilder();
            XMLDocument       OutErr   = xBuilder.xmlErr(pId,ex,pInDoc);

            StringWriter strBuff = new StringWriter();
            OutErr.print(new PrintWriter(strBuff));

            rLogger.log(LogServices.CONFIG,    "3580007", new Object[]{new Integer(pId),pFrom}, ex);

            return strBuff.toString();
        }

        catch(Exception e)
        {
            rLogger.log(LogServices.CONFIG,    "3580008", new Object[]{new Integer(pId),pFrom}, e);

            return "<root><error id ='01010'>Invalid xml string</error></root>";
        }
    }

    public static String xmlErr(int pId,String pFrom,Exception ex)
    {
        // Same flow as the overload above, without an incoming document; a failure logs under
        // 3580010 and returns the same fallback string.
        try
        {
            AlertsXmlBuilder xmlB  = new AlertsXmlBuilder();
            XMLDocument      OutErr  = xmlB.xmlErr(pId, ex);

            StringWriter  strBuff = new StringWriter();
            OutErr.print(new PrintWriter(strBuff));

            rLogger.log(LogServices.CONFIG,    "3580009", new Object[]{new Integer(pId),pFrom}, ex);

            return strBuff.toString();
        }

        catch(Exception e)
        {
            rLogger.log(LogServices.CONFIG,    "3580010", new Object[]{new Integer(pId),pFrom}, e);

           return "<root><error id ='01010'>Invalid xml string</error></root>";
        }
    }

    //--- End -------------------------------------------------------------


}
