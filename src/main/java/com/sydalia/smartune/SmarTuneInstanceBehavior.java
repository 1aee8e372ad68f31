package com.sydalia.smartune;

import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.time.PsDateFormat;
import com.sydalia.smartune.knowledgebase.RegistryManager;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.PWJobResponse;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;
import com.sydalia.smartune.util.SmtTags;

import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.jdom.Element;

/**
 * This Class contains handles specific functionality for instance behavior analysis jobs job
 * received by the JobServer
 * 
 * 
 */
public class SmarTuneInstanceBehavior extends SmarTuneMain implements ServerClassInterface {

	protected void init(Element root)
		throws SmtException {
		// INSTANCE becomes the default before super.init runs, so the parent sees a run type that
		// is already set.
		if(_runType==null)
			_runType="INSTANCE";

		super.init(root);
	}

	/**
	 * Checks the instance behavior in successive timeframes, starting from the
	 * last analyzed time, and writes the results to the PW output
	 * 
	 * @param inst
	 *            instance identifier
	 * @param runType
	 *            a String that defines the runType for using the correct
	 *            sections in the configuration file for that kind of job
	 * @param ist
	 *            a SmarTune Instance Object for handling JMX info etc.
	 * @param ous
	 *            the output stream of the reply to the PW
	 */
	protected void checkInstance(String inst, String runType, InstanceSmarTuneSingleInstance ist, OutputStream ous, Timestamp startTime) throws SmtException {
      Clocker.getInstance().setStartTime("main", "instance", this.getClass().toString(), "checkInstance");
      LoadBuilder lbb = null;
      String analyzedHours = "";
      boolean emptyXML =true;
      boolean lbbOpen = false;

      try {
         SmtLogger.getLogger(_logger_name, inst).log(Level.FINER, "-1", "Beginning checkInstance  for instance %s, with run type: %s.", new Object[]{inst, runType});
         boolean finish_flag = false;

         // A null result means no earlier analysis for this run type, and checkInstanceBehavior
         // then takes its first-run branch.
         Date last_run = getMaxAnalyzeTo(runType, inst);
         String strLastRun;
         if(last_run == null)
         {
            strLastRun = "null (instance was never analyzed before with this run type)";
            analyzedHours = "First run ever";
         }
         else
         {
            strLastRun = last_run.toString();
            analyzedHours = last_run.toString();
         }
         SmtLogger.getLogger(_logger_name, inst).log(Level.FINER, "-1", "Last date analyzed for instance: %s, with run type: %s was: %s.", new Object[]{inst, runType, strLastRun});
         try
         {
            lbb = new LoadBuilder(ous, true, 0, true);
            if(lbb == null)
            {
               SmtLogger.getLogger(_logger_name, inst).log(Level.SEVERE, "5080095");
               throw new SmtException("Error occured while trying to initialize a new LoadBuilder for sending the results to the PW. LoadBuilder returned was null");
            }
            lbbOpen = true;
         } catch (Exception e) {
            SmtLogger.getLogger(_logger_name, inst).log(Level.SEVERE, "5080094", null, null, e);
            throw new SmtException("Exception occured while trying to initialize a new LoadBuilder for sending the results to the PW. Message is: " + e.getMessage());
         }

         // Each pass analyses one window ending at the returned time; the loop stops only when a
         // pass returns the same time it was given.
         while (!finish_flag) {
          	Date last_run_p = last_run;
            //check instance behavior using instance time frame
            last_run = checkInstanceBehavior(inst, ist, ous, startTime, last_run, lbb);
            // After a first run the previous time is null, so at least one more pass always
            // follows.
            if(last_run_p != null && last_run_p.equals(last_run))
            {
               // the last run time did not advance, so the analysis is done.
               // If problems were found, the XML response is not empty;
               // otherwise an "empty" PW message is created at the end.
               if(ist.problemsFound())  //was set to true during the run of checkInstanceBehavior
                  emptyXML = false;
               
               finish_flag = true;
            }
            
            if(!finish_flag)
               analyzedHours = analyzedHours + " - " +  last_run.toString();
         }
         
       } catch(Throwable ex) {
         // If the LoadBuilder was never opened, no error can be written into the response, so the
         // failure is thrown instead.
         if( lbbOpen == false ) {
            SmtLogger.getLogger(_logger_name, inst).log(Level.SEVERE, "5080118", new Object[]{inst,runType}, ex);
            throw new SmtException("Exception occurred while trying to analyze instance");
         }

         try {
            SmtLogger.getLogger(_logger_name, inst).log(Level.SEVERE, "5080116", new Object[]{inst, runType}, ex);
            // Once the builder is open, errors go into the response and emptyXML is cleared so
            // that they are flushed below.
            lbb.addErrorToResponse(SmtTags.GENERAL_JOB_ERROR, "Exception occurred while trying to analyze instance");
            emptyXML = false;
         } catch(Exception e2) {
            SmtLogger.getLogger(_logger_name, inst).log(Level.SEVERE, "5080117", new Object[]{inst, runType}, ex);
         }
      }
      //before closing the load builder with the response, log info as to the actual range of the analysis
      SmtLogger.getLogger(_logger_name, inst).log(Level.FINE, "-1", "Instance: %s, runtype: %s - Analyzed hours were: %s", new Object[]{inst, runType, analyzedHours});
      
      if(!emptyXML) {
         SmtLogger.getLogger(_logger_name, inst).log(Level.FINE, "-1", "Flushing full response into the PW reply buffer", null);
         try {
            lbb.flushStream();
         } catch(Exception e) {
            SmtLogger.getLogger(_logger_name, inst).log(Level.SEVERE, "5080096", null, null, e);
            throw new SmtException("Exception occured while trying to flush results from LoadBuilder to the PW output. Message is: " + e.getMessage());
         }
      } 
      else 
      {
         SmtLogger.getLogger(_logger_name, inst).log(Level.FINE, "-1", "Instance: %s, runtype: %s - No problems were found - preparing empty response in the PW reply buffer", new Object[]{inst, runType});
         // When nothing was found, the reply is a separate empty response and the LoadBuilder
         // content is not flushed.
         PWJobResponse.createEmptyResponse(ous);
      }

      lbb = null;
      Clocker.getInstance().setEndTime("main", "instance", this.getClass().toString(), "checkInstance");
   }

   /**
    * Handles the run logic for regular instance behavior analysis run type
    * @param inst the name of the instance that is being handeld
    * @param ist the handle to the instance analysis object 
    * @param ous the output stream of the reply to the PW
    * @param startTime the time that the run of the instance was started
    * @param last_run the last time that the instance was run for instance behavior job
    * @param lbb the load builder collecting the results
    * @return the new (latest) last_run time, following this run
    * @throws SmtException in case of an error occured
    */
   private Date checkInstanceBehavior(String inst, InstanceSmarTuneSingleInstance ist, 
               OutputStream ous, Timestamp startTime, Date last_run, LoadBuilder lbb ) 
               throws SmtException
   {
      // Returns the end of the window just analysed, or the unchanged last_run when there is
      // nothing new to analyse, which ends the caller's loop.
      Clocker.getInstance().setStartTime("main", "instance", this.getClass().toString(), "checkInstanceBehavior");
      try {
         int instance_problems_timeframe = RegistryManager.getInstance().getInstanceTimeFrame();
         int instance_analysis_max_gap = RegistryManager.getInstance().getInstanceAnalysisMaxGap();
         Date from_Time = null;
         Date to_Time = null;
         Calendar current_time = null;
         Calendar tmp_current_time = null;
         //	current time, adjusted to GMT
         try
         {
            long current_i3_time = I3Time.getTime();
            SmtLogger.getLogger(_logger_name, inst).log(Level.FINEST, "-1", "3 - i3_time is: %s", new Object[]{"" + current_i3_time});

            current_time =  Calendar.getInstance();
            // Formatting as GMT and parsing again shifts the clock value into the GMT wall-clock
            // time used for window boundaries.
            Timestamp currentTimestamp = PsDateFormat.parse(PsDateFormat.formatGMT(new Date(current_i3_time)));
            current_time.setTime(new Date(currentTimestamp.getTime()));
         }
         catch(ParseException e)
         {
            SmtLogger.getLogger(_logger_name, inst).log(Level.SEVERE, "5080099", null, null, e);
            throw new SmtException("Exception occured while trying to parse and adjust the current time to GMT for setting the run timeframe. Message is: " + e.getMessage());
         }
                  	                     //always analyze only until last full hour! (e.g. round time down to last hour).
         current_time.add(Calendar.MINUTE, - current_time.get(Calendar.MINUTE));
         // Minutes and seconds are removed, but milliseconds are kept, so the boundary holds
         // whatever milliseconds the parsed timestamp carried.
         current_time.add(Calendar.SECOND, - current_time.get(Calendar.SECOND)); 

         // this is the first run ever of the process on this instance, with this run type (instance behavior)
         // run it from now (floor) minus the instance timeframe until now (floor) minus 1 minute
         if(last_run == null)
         {
            // First run: with a 24-hour timeframe at 10:00 the window is 10:00 the day before to
            // 09:59.
            tmp_current_time = (Calendar)current_time.clone();
            tmp_current_time.add(Calendar.MINUTE, -1);
            to_Time = tmp_current_time.getTime();
            current_time.add(Calendar.HOUR, - instance_problems_timeframe);
            from_Time = current_time.getTime();

            SmtLogger.getLogger(_logger_name, inst).log(Level.FINE, "-1", 
               "This is the first time that the 'instance behavior' job is run for instance %s (no entries exist in run control table). Instance will be run from now minus %s hours (%s) until now (%s)", new Object[] {inst, "" + instance_problems_timeframe, from_Time.toString(), to_Time.toString()});

            // The same from and to times are passed twice, once for each pair of time parameters.
            runInstance("INSTANCE", inst, ist, ous, startTime, from_Time, to_Time, from_Time, to_Time, lbb);
            Clocker.getInstance().setEndTime("main", "instance", this.getClass().toString(), "checkInstanceBehavior");
            return to_Time;
         }
         
         SmtLogger.getLogger(_logger_name ,inst).log(Level.FINER, "-1" ,"Current time is: %s, last run was: %s",
         														new Object[] {	current_time.getTime().toString(), 
         																		last_run.toString()});
         
         //if the last run is further back than the max analysis gap, move it up to the gap limit
         Calendar two_days_ago = Calendar.getInstance();
         Calendar lastRun = Calendar.getInstance();
         two_days_ago = (Calendar)current_time.clone();
         // The cap is the max gap plus one minute before the current hour; e.g. gap 48 at 10:00
         // gives 09:59 two days back, so the next window starts at 10:00.
         two_days_ago.add(Calendar.HOUR, -instance_analysis_max_gap);
         two_days_ago.add(Calendar.MINUTE,-1);
         lastRun.setTime(last_run);
         if(two_days_ago.after(lastRun))
         {
            SmtLogger.getLogger(_logger_name ,inst).log(Level.CONFIG ,"5080108" ,null ,
                                                    new Object[] {  inst, 
                                                                    SmartuneContext.getInstance().getProductCodeLogFormat(),
                                                                    last_run.toString(), 
                                                                    instance_analysis_max_gap + "",
                                                                    instance_analysis_max_gap + "",
                                                                    two_days_ago.getTime().toString()});
            last_run = two_days_ago.getTime();
         }
    
         //analyze from one minute after the last run, for at most the instance timeframe
         Calendar last_time = Calendar.getInstance();
         last_time.setTime(last_run);
         // Starting one minute after the previous end means consecutive windows neither overlap
         // nor leave a gap.
         last_time.add(Calendar.MINUTE,1);
         from_Time = last_time.getTime();   //this will make sure that the from time of this iteration is one minute past the previous iteration
         last_time.add(Calendar.HOUR, instance_problems_timeframe);
         // Each window is the timeframe minus one minute, e.g. 10:00 to 11:59 for a 2-hour
         // timeframe.
         last_time.add(Calendar.MINUTE,-1);
         // A window ending exactly at the current hour sets neither branch, and to_Time stays
         // null, so the comparison below throws.
         if(last_time.before(current_time))
            to_Time = last_time.getTime();
         else if(last_time.after(current_time))
         {
            tmp_current_time = (Calendar)current_time.clone();
            // A window reaching past the current hour is clipped to one minute before it.
            tmp_current_time.add(Calendar.MINUTE, -1);                 //always analyze only until one minute before the last full hour
            to_Time = tmp_current_time.getTime();
         }
   
         // This happens when last_run is already at or after the latest complete minute; e.g. last
         // run 09:59 with current 10:00 gives from 10:00 and to 09:59.
         if(from_Time.getTime() > to_Time.getTime())
         {
            SmtLogger.getLogger(_logger_name ,inst).log(Level.FINE ,"-1", 
               "Instance: %s, RunType: Instance - no need to run because last run time (%s) covers the latest timeframe to analyze.", 
               new Object[] {inst, last_run.toString()});

            Clocker.getInstance().setEndTime("main", "instance", this.getClass().toString(), "checkInstanceBehavior");
            return last_run;
         }

         SmtLogger.getLogger(_logger_name, inst).log(Level.FINE, "-1", 
            "Last run of the instance behavior job was more than the follow up period (%s hours). Analysis will be run from last run (%s) to last-run + followup length (%s)", new Object[] {"" + instance_problems_timeframe, from_Time.toString(), to_Time.toString()});
   
         runInstance("INSTANCE", inst, ist, ous, startTime, from_Time, to_Time, from_Time, to_Time, lbb);   
            
         Clocker.getInstance().setEndTime("main", "instance", this.getClass().toString(), "checkInstanceBehavior");
         return to_Time;
      }
      catch(Exception e)
      {
         SmtLogger.getLogger(_logger_name, inst).log(Level.SEVERE, "5080114", null, new Object[]{"analyze instance behavior ", inst}, e);
         // Every failure, including the null end time, is rethrown as SmtException, which the
         // caller records in the response.
         throw new SmtException("Exception occured while trying to analyze instance behavior, for instance: " + inst + ". Message is: " + e.getMessage());
      }
   }
}
