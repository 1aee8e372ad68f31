package com.sydalia.pulse.pulsefocal.logic;

import com.sydalia.pulse.pulseInfra.multiThreads.mtq.MTQConfig;
import com.sydalia.pulse.pulseInfra.multiThreads.mtq.MTQManager;
import com.sydalia.pulse.pulsefocal.action.mom.MomIntegrationManager;
import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.data.DataController;
import com.sydalia.pulse.pulsefocal.snmp.PulseSnmpController;
import com.sydalia.pulse.pulsefocal.util.PssException;
import com.sydalia.pulse.pulsefocal.util.Util;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
* Title:        ActionManager
* Description:  The Action Manager is the subsystem in charge of defining and running
*               Actions - activities that occur in response to various stimuli (events)
*               For example, if an action duration indicator passes immediately past its 
*               threshold, an e-Mail alert may instantly be set to be sent to the 
*               designated users
*               
*               Even though there can be many events for the same alert, they do not 
*               necesarily trigger an action.
*               Action definitions (config) contain what events they are triggerf on.
*               Actions may be deffered and triggered at a later time (e.g. after 2min
*               even if the event condition did not change during the time period)
*               
*/
public class ActionManager
{
    protected MTQManager         m_mtqManager;
    protected MomIntegrationManager momManager;
    
    //simple accessors / mutators
    public MTQManager getMtqManager()
    {
    	return m_mtqManager;
    }
    public void setMtqManager(MTQManager mtqManager)
    {
    	m_mtqManager = mtqManager;
    }
    
  public MomIntegrationManager getMim()
  {
		return momManager;
  }
    

    
  public void addAction(Action action, boolean urgent)
  throws PssException
  {
      try 
      {
          // Throws when the queue is full or not yet built; callers must run init() first or
          // m_mtqManager is null.
          m_mtqManager.handle(action, urgent);
          FocalController.setActionManagerQueueStatus("QUEUE_AVAILABLE");
                
          if(FocalController.rLogger.finerActive())
              FocalController.rLogger.finer("3570020: ActionManager : Adding an action of type "+
                                             action.getActionType()+", for metric:"+
                                             action.getMetricName()+
                                             " into the actions queue.");
      }
      catch (Exception ex) 
      {
          String status = FocalController.getActionManagerQueueStatus();
          // Reference comparison of literals; it works because both sides use the same interned
          // constant, and it logs the overflow only once until a worker resets the status.
          if(status == "QUEUE_AVAILABLE")
          {
              FocalController.rLogger.log(LogServices.INFO, "3570021");
              FocalController.setActionManagerQueueStatus("QUEUE_FULL");
          }
          // The original exception is dropped; only this fixed code and text reach the caller.
          throw new PssException(23267,
                                "ActionManager.addAction",
                                "error trying to insert an action to the actions queue");
      }
  }
    
  /**
   * @throws PssException
   */
  public void init() 
  throws PssException
  {  	
      try
      {
          int maxElements = Util.actionManagerMTQmaxElements;
          boolean urgentSupport = true;
          int regularBulkSize = Util.action_manager_regular_bulk_size;
          long regularBulkTimeout = Util.action_manager_regular_bulk_timeout;
          int regularThreadPoolLimit = Util.action_manager_regular_threads_number;
          int urgentBulkSize = Util.action_manager_urgent_bulk_size;
          long urgentBulkTimeout = Util.action_manager_urgent_bulk_timeout;
          int urgentThreadPoolLimit = Util.action_manager_urgent_threads_number;
          try {
	          //initializing static handler
	          PulseSnmpController.getPulseSnmpController(DataController.connectionPool);
          }
          catch (PssException ex)
          {
        	  //failure is ignored
          }
          
          MTQConfig mtqConfig = new MTQConfig(maxElements, urgentSupport,
                  regularBulkSize, urgentBulkSize,
                  regularBulkTimeout, urgentBulkTimeout,
                  regularThreadPoolLimit, urgentThreadPoolLimit);
          ActionHandlerTaskFactory actionHandlerTaskFactory = new ActionHandlerTaskFactory();
          m_mtqManager = new MTQManager(mtqConfig, actionHandlerTaskFactory);

          //log initial mailing mode
          FocalController.rLogger.log(LogServices.CONFIG, "3570147", new Object[] {
              String.valueOf(Util.pulseRunMail),
              Util.mailServer,
              Util.mailPort,
              Util.mailFrom,
              Util.mailSubject});
          
          // initialize MOM Integration manager
          
            momManager = MomIntegrationManager.getInstance("pf");
      }
      catch (Exception e)
      {
          throw new PssException(23018,
                                "ActionManager:init ",
                                "error initializing alerts FocalPoint Action Manager:"+
                                e.getMessage());
      }
      
      // Outside the try, so a failure here propagates unwrapped, and it runs only if the queue set
      // up without error.
      MomAction.initTechnologySpecific();
  }
  
  public void shutdown() 
  throws PssException
  {        
      try
      {
          // Emptying first means queued, not yet started actions are dropped rather than run
          // during shutdown.
          m_mtqManager.clear();
          m_mtqManager.shutdown();
      }
      catch (Exception e)
      {
          throw new PssException(23019,
                                "ActionManager:shutdown ",
                                "error shuting down the alerts FocalPoint ActionManager:"+
                                e.getMessage());
      }
  }
  
  /**
   * Stand alone utility functions that are called as actions in response to Alerts
   * 
   * @param argv argv[0]: the action to perform; parameters are passed through STDIN
   */
  public static void main(String argv[])
  {
      //STDIN is used to transmit parameters:
      //each line holds a parameter name and its value separated by a space
      Hashtable<String, String> param = new Hashtable<String, String>();
      // Must come before argv[0] is read; a missing argument throws
      // ArrayIndexOutOfBoundsException, not the +2112 message.
      getStdin(param);
      
      // Exit code 0 means success and 5 means any failure; "+21xx" lines on stdout carry the
      // reason.
      if (argv[0].equalsIgnoreCase("sendmail"))
      {
          //just to be safe
          String from=param.get("from");
          String to=param.get("to");
          String subject=param.get("subject");
          String msg=param.get("msg");
          String host=param.get("host");
          String port=param.get("port");
          if (null == from ||
        	  null == to ||
        	  null == subject||
        	  null == msg || 
        	  null == host||
        	  null == port){
              System.out.println("+2107:Error getting parameters from STDIN for mail sending");
	          System.exit(5);
          }
          
		  try
          {
			  String s=PulseMail(from, to, subject, msg, host, port );
			  if (!s.equals(""))
		      {
			      System.out.println("+2108:Mail Test Error:"+s.trim().replace('\n', ' '));
			      System.exit(5);
		      }				
		  }
		  catch (Exception e)
		  {
		      System.out.println("+2109:Internal Error sending test mail:"+e.getMessage());
		      System.exit(5);
		  }
      }
      else //sendtrap request
          if (argv[0].equalsIgnoreCase("sendtrap"))
          {
              try
              {
                  //just to be safe
                  String host=param.get("host");
                  String port=param.get("port");
                  String community=param.get("community");
                  String version=param.get("version");
                  // Only checks that parameters exist; no trap is sent on this path and it exits
                  // 0.
                  if (null == host ||
                      null == port ||
                      null == community ||
                      null == version){
                          System.out.println("+2110:Error getting parameters from STDIN for trap sending");
		          System.exit(5);
                  }
              }
              catch (Exception e)
              {
                  System.out.println("+2111:Internal Error sending test trap :"+e.getMessage());
                  System.exit(5);
              }
          }
      else
      {
          System.out.println("+2112:Unknown action request:"+argv[0]);
          System.exit(5);
      }
	  
      System.exit(0);
  } 
  
  
  
  /**
   * 
   * @param host: Mail host address
   * @param to: Mail to address: any number of semicolon separated addresses
   * @param from: Mail from address: a single addresses
   * @param subject: Mail The Subject
   * @param msg: The Mail Body
   * @return the error message, empty when all mails were sent
   */
  public static synchronized String PulseMail(
		  String from,
		  String to,
		  String subject,
		  String msg,
		  String host,
		  String port)
  throws Exception
  {   
		// Empty means every mail was sent; any text is a failure the caller reports.
		String ErrMsg = "";
		Properties props = new Properties();
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.port", port);
		// Properties are read when the session is created, so putting mail.debug in afterward has
		// no effect, and setDebug(false) keeps it off.
		Session session = Session.getInstance(props, null);
		
		Object debug = "true";
		props.put("mail.debug", debug); 
		session.setDebug(false);
		
		// one mail is sent per address
		try
		{   Message msg1 = new MimeMessage(session);
		    msg1.setFrom(new InternetAddress(from));
			int i;
		    String to1 = to;
		    String to2= to1;
		    i=0;	
		    // Splits on ';' and sends one mail per address; leading separators are skipped.
		    // Example: "a@x;;b@y" sends to "a@x" and then "b@y". A remaining piece of two
		    // characters or fewer is ignored.
		    while ( to1.length()>2 ) {
		      while(to1.indexOf(";") ==0) to1=to1.substring(1);
			  i = to1.indexOf(";");
		      if(i>-1)
			      { to2=to1.substring(0, i); to1=to1.substring(i+1); }
		      else { to2 = to1; to1=""; }
		      InternetAddress[] address = {new InternetAddress(to2)} ;
		      msg1.setRecipients(Message.RecipientType.TO, address);	  
			  msg1.setSubject(subject);
		      msg1.setSentDate(new Date());
			  msg1.setText(msg);
		      // An error stops the loop, so later addresses are never tried while earlier ones
		      // have already gone out.
		      Transport.send(msg1);    
		    }//while 
	    }
		catch (MessagingException excp)
		{
		    Exception ex = excp;
		    ErrMsg = ex.getLocalizedMessage();
		    // Walks the nested exception chain and adds the address lists from each
		    // SendFailedException it finds.
		    do 
		    { 
		    	if (ex instanceof SendFailedException)
		    	{ 
		    		SendFailedException sfex = (SendFailedException)ex;    
		    		Address[] invalid = sfex.getInvalidAddresses();
		    		if (invalid != null) 
		    		{    
		    			ErrMsg = ErrMsg.concat("    ** Invalid Addresses");
		    			for (int i = 0; i < invalid.length; i++) 
		    				ErrMsg = ErrMsg.concat(" " + invalid[i]);
		    		}    
			   
		    		Address[] validUnsent = sfex.getValidUnsentAddresses();
		    		if (validUnsent != null)
		    		{
		    			ErrMsg = ErrMsg.concat("  ** ValidUnsent Addresses");    
		    			for (int i = 0; i < validUnsent.length; i++)    
		    				ErrMsg = ErrMsg.concat(" " + validUnsent[i]);
		    		}
		    		Address[] validSent = sfex.getValidSentAddresses();    
		    		if (validSent != null)
		    		{
		    			ErrMsg = ErrMsg.concat("  ** ValidSent Addresses");    
		    			for (int i = 0; i < validSent.length; i++)    
		    				ErrMsg = ErrMsg.concat(" " + validSent[i]);
		    		}
		    	}
		    	if (ex instanceof MessagingException)
		    		ex = ((MessagingException)ex).getNextException();
		    	else ex = null;
		    } while (ex != null);
		}
		return ErrMsg;
	} 
  
  /**
   * Each line is split at its first space into name and value; lines with no space are skipped,
   * and a repeated name keeps the last value.
   */
  private static void getStdin(Hashtable<String,String> param)
  {
      String key=null;
      String value=null;
      String line=null;
      int index=0;
      try
      {
      	// UTF-8 is fixed, so callers must write parameters in that encoding whatever the platform
      	// default is.
      	BufferedReader reader=new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        
      	while((line=reader.readLine())!=null)
      	{
      	    key=null;
      	    value=null;
      	    line=line.trim();
	        if ((index=line.indexOf(" "))>-1)
	        {
	            key=line.substring(0, index);
      	        value=line.substring(index+1);
      	        param.put(key, value);
	        }
      	}
      }
      catch (Exception e)
      {
          System.out.println("+2106:Error reading STDIN input parameters:"+e.getMessage());
          System.exit(5);
      }
      
  }
}
