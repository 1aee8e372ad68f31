/*
 * Sends an alert text by email, one separate message per semicolon-separated recipient, over SMTPS
 * when the ssl setting is the string "true" and over SMTP otherwise. activate builds session
 * properties from host and port, then loops over the recipient list, creating, addressing and
 * sending a MimeMessage on its own transport each time. If sending fails, it collects details from
 * the MessagingException chain and rethrows them. The outer handler keeps a shared status in
 * FocalController: success sets it UP and resets the retry count, while failure sets it DOWN and
 * increments the count. main is a standalone test that reads its settings from mailParams.xml and
 * sends one message.
 */
package com.sydalia.pulse.pulsefocal.logic;

import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.util.Util;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.jdom.Element;

public class MailAction extends Action
{
  protected String m_from;
  protected String m_to;
  protected String m_subject;
  protected String m_host;
  protected String m_port;
  /**
   * Only the exact lowercase string "true" turns on SMTPS. Any other value, including null, uses
   * plain SMTP.
   */
  protected String m_ssl;
  /**
   * Constructor for the MailAction class.
   * 
   * @param displayText
   *            - Text of the action as seen in the actionsTxt table
   * @param from
   *            - Sender's email address
   * @param to
   *            - Email address to be sent to
   * @param subject
   *            - Subject of the email to be sent
   * @param host
   *            - Host name 
   * @param port
   *            - Port number          
   * @param MetricName
   *            - Metric Name (to attach to the log message if there is a problem sending the mail)
   */
  public MailAction(String displayText, String from, String to,
                    String subject, String host, String port, String instanceName, String MetricName, String serverMachineName, String ssl)
  {
    super(instanceName, MetricName, serverMachineName);
    m_actionType = "MAIL";
    m_displayText = displayText;
    m_from = from;
    m_to = to;
    m_subject = subject;
    m_host = host;
    m_port = port;
    m_ssl = ssl;
  }

  public String getFrom()
  {
    return m_from;
  }

  public void setFrom(String from)
  {
    m_from = from;
  }

  public String getTo()
  {
    return m_to;
  }

  public void setTo(String to)
  {
    m_to = to;
  }

  public String getSubject()
  {
    return m_subject;
  }

  public void setSubject(String subject)
  {
    m_subject = subject;
  }

  public String getHost()
  {
    return m_host;
  }

  public void setHost(String host)
  {
    m_host = host;
  }
  public String getPort()
  {
    return m_port;
  }

  public void setPort(String port)
  {
    m_port = port;
  }
  
  
  /**
   * Sends email via a specified host. 
   */

  public void activate()
  {
    // Stays the literal "" unless a MessagingException is caught, and a non-empty value is
    // rethrown after the send loop.
    String ErrMsg = "";
    // Holds the last recipient taken from the list, which is checked after the loop.
    String to = "";
    try
    {
      // Mail server properties
      Properties props = new Properties();
      //Enable SSL 
      if(m_ssl!=null && m_ssl.equals("true")){
    	  // With SSL, host and port go under the mail.smtps keys used by the smtps transport
    	  // chosen below. Without SSL they go under mail.host and mail.smtp.port.
    	  props.put("mail.smtps.host", getHost());
          props.put("mail.smtps.port", getPort());
      }else{
          props.put("mail.host", getHost());
          props.put("mail.smtp.port", getPort());
      }
      // Create the mail session
      Session session = Session.getInstance(props, null);
      Object debug = "true";
      props.put("mail.debug", debug);

      session.setDebug(false);
      try
      {
	      String to1 = getTo(); 
	      to = to1;
	      
	      int i = 0;
	      // Send one message per semicolon-separated recipient
	      while (to1.length() > 2)
	      {
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(getFrom()));
			
			// see RFC3282 Content Language Headers
			String[] languages = {Util.mailContentLanguage};
			msg.setContentLanguage(languages);
				
			
			while (to1.indexOf(";") == 0)
			{
				to1 = to1.substring(1);
			}
			i = to1.indexOf(";");
			if (i > -1)
			{
				to = to1.substring(0, i);
				to1 = to1.substring(i + 1);
		
			}
			else
			{
				to = to1;
				to1 = "";
			}
		
			// Each message has exactly one TO address, the entry just split off.
			InternetAddress[] address = { new InternetAddress(to) };
			msg.setRecipients(Message.RecipientType.TO, address);
			msg.setSubject(getSubject());
			msg.setSentDate(new Date());
			if(null != Util.encoding){
				// When Util.encoding is set, it is appended to the content type after "; ".
				msg.setContent(getDisplayText(), Util.contentType + "; " + Util.encoding);
			}
			else{
				msg.setContent(getDisplayText(), Util.contentType);
			}
		    // fix for special chars
		    if(null != Util.contentTransferEncoding){
		    	msg.setHeader("Content-Transfer-Encoding", Util.contentTransferEncoding);
		    }
		    
			// Send message
			if (FocalController.rLogger.finerActive())
			    FocalController.rLogger.finer("3570003: Sending the e-mail: " + getDisplayText()
						      + " \nto address " + getTo() + ", metric name:" + getMetricName() + ", instance name:"
						      + getInstanceName() + ", server machine name:" + m_serverMachineName);
		
			// A new transport is connected and closed for each recipient. The finally block closes
			// it even when sendMessage throws, and the throw ends the loop, so later recipients
			// are not tried.
			Transport transport = session.getTransport((m_ssl!=null && m_ssl.equals("true")) ? "smtps" : "smtp");
		
			transport.connect();
		
			try {
				transport.sendMessage(msg, address);
			} finally {
				transport.close();
			}
			}
	
			}
	
      catch (MessagingException excp)
      {
        // There were errors, so detect what kind of addressing errors
        // are present
    	  excp.printStackTrace();
    	
    	  	// Walks the exception chain through getNextException and logs one warning per link.
    	  	// For SendFailedException links it appends the invalid, valid-unsent and valid-sent
    	  	// addresses, so ErrMsg keeps growing across links.
    	  	Exception ex = excp;
    	  	ErrMsg = ex.getLocalizedMessage();
			do {
				if (ex instanceof SendFailedException) {
					SendFailedException sfex = (SendFailedException) ex;
		
					Address[] invalid = sfex.getInvalidAddresses();
					if (invalid != null)
					{
						ErrMsg = ErrMsg.concat("    ** Invalid Addresses");
						for (int ii = 0; ii < invalid.length; ii++) {
							ErrMsg = ErrMsg.concat(" " + invalid[ii]);
						}
					}
							
					Address[] validUnsent = sfex.getValidUnsentAddresses();
					if (validUnsent != null){	
						ErrMsg = ErrMsg.concat("  ** ValidUnsent Addresses");
						for (int ii = 0; ii < validUnsent.length; ii++) {
						ErrMsg = ErrMsg.concat(" " + validUnsent[ii]);
					
						}
						}
					Address[] validSent = sfex.getValidSentAddresses();
					if (validSent != null){
						ErrMsg = ErrMsg.concat("  ** ValidSent Addresses");
						for (int ii = 0; ii < validSent.length; ii++) {
							ErrMsg = ErrMsg.concat(" " + validSent[ii]);
										
						}
					}
				}
			   	FocalController.rLogger.log(LogServices.WARNING, "3570004",
			   	                  new Object[]{getMetricName(), getInstanceName(), m_serverMachineName, ErrMsg});
			} while (ex instanceof MessagingException && (ex = ((MessagingException)ex).getNextException()) != null);
	        
        }
      // Rethrowing sends send failures to the outer catch, which records the mail status as DOWN.
      if (ErrMsg!= ""){
    	  throw new Exception(ErrMsg);
      }
      
      // Log-only case: the last recipient taken from the list was empty.
      if(to.equals(""))
       FocalController.rLogger.log(LogServices.CONFIG, "3570150");
      
      // The recovery message is logged when the previous status was DOWN, before the status is
      // reset to UP and the retry count to 0.
      String status = FocalController.getMailStatus();

		if (status == "DOWN") {
			FocalController.rLogger.log(LogServices.INFO, "3570005");
		} 
				
      FocalController.setMailStatus("UP");
      FocalController.setMailNumberOfRetries(0);
    }
    catch (Exception e)
    {
    	e.printStackTrace();
    	FocalController.setMailStatus("DOWN");
    	
  	// Each failed activate adds one to the shared retry count. The INFO message is logged only
  	// while the count is at most Util.actionManagerNumberOfRetries. With a limit of 3, the first
  	// three consecutive failures log it and the fourth does not.
  	int numberOfMailRetries = FocalController.getMailNumberOfRetries();
  	FocalController.setMailNumberOfRetries(numberOfMailRetries + 1);
  	String status = FocalController.getMailStatus();
  	if(FocalController.getMailNumberOfRetries() <= Util.actionManagerNumberOfRetries && status == "DOWN"){
  		FocalController.rLogger.log(LogServices.INFO, "3570007");
  	}

    }
  }

  /**
   * Reads the from, host, port, to and ssl child elements of mailParams.xml. If the file cannot be
   * read, these all stay null, and activate then fails inside its outer catch and only records
   * DOWN.
   */
  public static void main(String[] args) {
	  String fileName = "mailParams.xml";
	  Element root= null;
	  try{
		  XmlBuilder builder = new XmlBuilder(fileName);
		  root= builder.getRoot();
		  }
	  catch (Exception exp){
		exp.printStackTrace();
	  }
	    
    String from = null,  host = null, port =null, to = null, ssl = null;
    try {
    	if(root != null){
      from = root.getChildText("from");
      host = root.getChildText("host");
      port = root.getChildText("port");
      to = root.getChildText("to");
      ssl = root.getChildText("ssl");
    }}
    catch (Exception exp) {
      exp.printStackTrace();
    }
    String msgText = "testing mail action";
    String subject = "Precise Inform Alerts Action Test Mail";
    // Sets the shared content type for this test run, because activate reads it from Util.
    Util.contentType = "text/plain";
    MailAction mAction = new MailAction(msgText, from, to, 
                                        subject, host, port,"Test","Test","Test", ssl);
    mAction.activate();
    
  }
}
