/*
 * Base for smartlink managers: tracks the current time slice, computes the delay before summed
 * files are written, and recolors URL records with a hash built from method, URL, parameters, user
 * and location. The constructor takes a default slice length from css when SMT is enabled or a
 * fixed 15 minutes otherwise, aligns the slice start to the I3 clock, applies the external timing
 * settings, then calls the subclass's reloadConfig. refreshConf recomputes timings at once but
 * only flags a reload, which subclasses apply through reloadConfigIfNeeded. isTimeSlicePassed
 * advances the slice state while isNewTimeSlice only tests it.
 */
package com.sydalia.ifweb.Collector.SmartLinkManager;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.insight.shared.Base64;
import com.sydalia.end2end.shared.E2EConstants;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Collector.CollectorRecords.AbstractURLRecord;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.Shared.ConfigurationManager.parametersCollectionConfig.URLParts;

import java.io.IOException;

public abstract class AbstractSmartLinkManager {
	
	protected WebInstanceInfo instanceInfo;
	protected AppLogger logger;
	/**
	 * Set by refreshConf and cleared by reloadConfigIfNeeded after each reload attempt.
	 */
	protected boolean shouldReloadConfiguration;
	
	/**
	 * Aligned start of the current slice, as computed by E2EUtils.getSliceStartTime.
	 */
	protected long currentTimeSliceStart;
	protected long timeSlicePeriod;
	protected long defaultTimeSlicePeriod;
	protected int css;
	// css is defined in seconds, and everything else here is in milisec:
	// can simply multiply css with 1000 to get in the right units.
	
	// This is the delay from the start of the time slice to write the files
	protected long writeSummedFilesDelay;
	protected String objectCreationTimeString;
	protected String lastRefreshTimeString;		

	/**
	 * Adds the given record to the summary.
	 * 
	 * @param record
	 * @throws Exception
	 */
	public abstract void addRecord(SmartLinkWebRecordInterface record) throws Exception;
	protected abstract void reloadConfig() throws Exception;
	public abstract void writeFilesIfNeeded(long currentI3Time) throws Exception;
	public abstract void dumpStatistics() throws IOException;
	
	public AbstractSmartLinkManager(WebInstanceInfo instanceInfo, 
			long timeSlicePeriod, long maxSummaryDelay, long maxCorrelaitionDelay, 
			long filterDataFlushTO) throws Exception {
		
    	this.logger = new AppLogger("smartlink", instanceInfo.getServerName(), instanceInfo.getInstanceName());
		this.objectCreationTimeString = E2EUtils.getFormattedDateTime(System.currentTimeMillis());
		this.lastRefreshTimeString = "Did not occur.";																                                		
    	this.instanceInfo = instanceInfo;
    	shouldReloadConfiguration = false;
    	css = instanceInfo.getCss();
    	// css has the time in seconds
    	if(instanceInfo.isSmartLinkSMTEnabled()){
    		// For example a css of 300 gives a 300000 ms slice; the TAC fallback below is 900000
    		// ms, which is 15 minutes.
    		defaultTimeSlicePeriod = css * 1000;
    	}
    	else{//TAC
    		defaultTimeSlicePeriod = 900000L;
    	}
		currentTimeSliceStart = E2EUtils.getSliceStartTime(E2EUtils.getI3Time(), defaultTimeSlicePeriod);

    	// reloadConfig is abstract and runs here before the subclass constructor body, so
    	// implementations cannot rely on subclass field initializers.
    	initExternalData(instanceInfo.isSmartLinkSMTEnabled(), timeSlicePeriod, maxSummaryDelay, maxCorrelaitionDelay, filterDataFlushTO);
    	reloadConfig();
	}
	
	private void initExternalData(boolean isSMT, long timeSlicePeriod, long maxSummaryDelay, long maxCorrelaitionDelay, long filterDataFlushTO ){
		
		// On the first call the field still holds its default of 0, so the change log at the end
		// fires only for a nonzero delay.
		long prevWriteSummedFilesDelay = writeSummedFilesDelay;
    	// A non-positive period from the caller falls back to the default computed in the
    	// constructor.
    	this.timeSlicePeriod = timeSlicePeriod > 0 ? timeSlicePeriod : defaultTimeSlicePeriod;
    	//setting delay to the maximum of maxSummeryDelay or maxCorrelaitionDelay 
    	long maxDelay = Math.max(maxSummaryDelay, maxCorrelaitionDelay);
    	//+ filter data flush timeout.
    	maxDelay = maxDelay + filterDataFlushTO;

    	// Example: summary 60000, correlation 90000 and flush 10000 give 100000; SMT uses 100000
    	// and TAC adds 30000 for 130000. A total of zero or less sets the delay to 0 in both
    	// modes.
    	if(isSMT){
	    	if (maxDelay > 0) {
	    		writeSummedFilesDelay = maxDelay;
	    	} else {
	            writeSummedFilesDelay = 0;
	    	}
    	}
    	else {//TAC
    		// a fixed extra delay is added on top of the computed delay
    		long timeSpentToActivation = 30*1000;
    		if (maxDelay > 0) {
	    		writeSummedFilesDelay = maxDelay+timeSpentToActivation;
	    	} else {
	            writeSummedFilesDelay = 0;
	    	}
    	}
    	// The delay is capped at one slice, so 130000 against a 60000 ms slice becomes 60000.
    	if (writeSummedFilesDelay>this.timeSlicePeriod){
    		if(logger.isDebugLevelConfig()){
    			logger.config("AbstractSmartLinkManager: WARNING - writeSummedFilesDelay("+writeSummedFilesDelay+
    					") > timeSlicePeriod("+this.timeSlicePeriod+") setting delay to be the timeSlicePeriod.");
    		}
    		writeSummedFilesDelay = this.timeSlicePeriod;
    	}
    	if (prevWriteSummedFilesDelay != writeSummedFilesDelay){
			logger.config("AbstractSmartLinkManager: setting writeSummedFilesDelay="+writeSummedFilesDelay+" (maxSummeryDelay="+maxSummaryDelay+", maxCorrelaitionDelay="+ maxCorrelaitionDelay+", filterDataFlushTO="+filterDataFlushTO+"), timeSlicePeriod="+this.timeSlicePeriod);
		}
	}
	
	public void refreshConf(boolean isSMT, long timeSlicePeriod, long maxSummaryDelay, long maxCorrelaitionDelay, long filterDataFlushTO ){
		initExternalData(isSMT, timeSlicePeriod, maxSummaryDelay, maxCorrelaitionDelay, filterDataFlushTO);
		// Timings take effect immediately, while the subclass reload waits for the next
		// reloadConfigIfNeeded call.
		shouldReloadConfiguration = true;
	}
	
	protected void reloadConfigIfNeeded() {
		
        if (!shouldReloadConfiguration) {
        	return;
        }

        if(logger.isDebugLevelFine()){
        	logger.fine("SmartLinkManager: in reloadConfigIfNeeded, checking if need to refresh...");
        }

        try{
            reloadConfig();
        }
        catch(Exception ex){
            logger.severe("6530038", "Unable to reload smartlink configuration", ex);
        }

        // Cleared even when the reload throws, so a failure is only logged and not retried until
        // the next refreshConf.
        shouldReloadConfiguration = false;
	}
	
	/**
	 * Returns true and moves currentTimeSliceStart only when the slice changed. Example with a
	 * 60000 ms slice, 30000 ms delay and current start 120000: time 200000 maps to 180000 and
	 * advances; time 95000 maps to 60000, and 60000 plus 30000 is below 120000, so it is ignored.
	 */
	protected boolean isTimeSlicePassed(long currentI3Time){
    	long newTimeSliceStart = E2EUtils.getSliceStartTime(currentI3Time, timeSlicePeriod);
    	if(newTimeSliceStart == currentTimeSliceStart){
    		return false;
    	}
    	// a slice that lies before the current one by more than the delay
    	// does not count as a new time slice
    	if(newTimeSliceStart + writeSummedFilesDelay < currentTimeSliceStart){
    		if(logger.isDebugLevelFinest()){
    			logger.finest("SmartLinkManager: WARNING: newTimeSliceStart + this.writeSummedFilesDelay (" +
    					(newTimeSliceStart + writeSummedFilesDelay) + ") < currentTimeSliceStart (" + currentTimeSliceStart + ")");
    		}
			return false;
    	}

    	if(logger.isDebugLevelFinest()){
			logger.finest("SmartLinkManager: Time slice passed. currentTimeSliceStart=" + 
			newTimeSliceStart + ", prevTimeSliceStart=" + currentTimeSliceStart);
    	}
    	
    	currentTimeSliceStart = newTimeSliceStart; 
		return true;
	}
	
	/**
	 * Applies the same test as isTimeSlicePassed without updating currentTimeSliceStart, so
	 * repeated calls give the same answer for the same time.
	 */
	public boolean isNewTimeSlice(long currentI3Time){
    	long newTimeSliceStart = E2EUtils.getSliceStartTime(currentI3Time, timeSlicePeriod);
    	if(newTimeSliceStart == currentTimeSliceStart){
    		return false;
    	}
    	// a slice that lies before the current one by more than the delay
    	// does not count as a new time slice
    	if(newTimeSliceStart + writeSummedFilesDelay < currentTimeSliceStart){
			return false;
    	}
		return true;
	}

	public void fillStatistics(StringBuilder sb) {
	
		sb.append("SmartLink Manager Creation Time: ").append(objectCreationTimeString).append(E2EConstants.NEW_LINE_STR);
		sb.append("Last refresh occurred at: ").append(lastRefreshTimeString).append(E2EConstants.NEW_LINE_STR);
	
		E2EUtils.appendTimeString(sb);		
	}
	
	public long getTimeSlicePeriod(){
		return this.timeSlicePeriod;
	}
	
	public long getDelayPeriod(){
		return this.writeSummedFilesDelay;
	}
	
	public long getCurrentTimeSliceStart(){
		return this.currentTimeSliceStart;
	}
	
	/**
	 * Records of a J2EE server are left untouched; Siebel records get sendNewUrlAsOldUrl whether
	 * or not their color changed.
	 */
	protected void recolorIfNeeded(AbstractURLRecord record) {
    	// no recoloring for J2EE servers
    	if(instanceInfo.isJ2EEServer()) {
    		return;
    	}

		// prepare the hash to recolor
		URLParts urlParts = record.getUrlParts();
		// The hash is rebuilt from the record's current URL parts, so a changed method, path,
		// parameters, user or location yields a different hash.
		String newHash = getSmartlinkHash(
				urlParts.getHttpMethod(),
				urlParts.getPathPartWithUserDefined(),
				urlParts.getParameterPart().toString(),
				record.getAppUserName(),record.getLocationId());
		
		// recolor if needed
		if (!newHash.equals(record.getCurrentActivityFullHash())) {
			// A new color is built only when the hash differs from the record's current full hash,
			// and it keeps the record's UUID.
			String newColor = buildActivatorStr(record.getRecordType(),
					record.getInstanceId(),newHash,record.getUUID());
			record.setNewCurrentColor(newColor);
			if(logger.isDebugLevelFinest()){
				logger.finest("recolored from '"+record.getCurrentActivityAddition()+"'  to '"+newColor+"'");
			}
		}

		if(instanceInfo.getAppType() == WebInstanceInfo.ApplicationType.Siebel){
			record.sendNewUrlAsOldUrl();
		}
	}

	/**
	 * Returns "<uri hash>|", then "<prefix>_<identifier hash>" when a user or location is present,
	 * then a closing '|'. Example: user "bob" and location 7 give prefix "UL" and hash input
	 * "bob7", so the result is "<h1>|UL_<h2>|"; with neither it is "<h1>||".
	 */
	private String getSmartlinkHash(String method, 
			String url, String urlParams, String appUserName, long locationID) {
		int WEB_MAX_METHOD_SIZE = 8;
		int WEB_MAX_URL_SIZE = 1024;
		int WEB_MAX_PARAMETERS_SIZE = 4096;
		char sep = '|';
		
		String additionalIdentifiers = "";
		String location = "";
		String hashEndPtr = "";
		String prefixIndicator = "";
		String formattedMethod = "";

		if(logger.isDebugLevelFinest()){
			logger.finest("creating hash for: "+method+", "+
					url+", "+urlParams+", "+appUserName+", "+locationID);
		}
		
		// A location of 0 means none, so it adds nothing to the hash.
		if( locationID != 0){
			location = String.valueOf(locationID);
		}

		// trim the method to its maximum size and append it to the URL
		if( method != null){
			
			if( method.length() > WEB_MAX_METHOD_SIZE ){
				method = method.substring(0, WEB_MAX_METHOD_SIZE);
			}
			
			// GET and an empty method leave the URI unchanged; any other method, such as POST, is
			// appended as " (POST)" after being cut to eight characters.
			if( (!method.equals("")) && (!method.equals("GET")) ){
				formattedMethod = formattedMethod + " (";
				formattedMethod = formattedMethod + method;
				formattedMethod = formattedMethod + ")";
			}
		}

		// build the URI to hash
		String fullUri;
		int uriLen;

		if( !urlParams.equals("") ){/*if there are parameters part*/
			fullUri = url + '?' + urlParams + formattedMethod;
			uriLen = fullUri.length();
		}
		else{
			fullUri = url + formattedMethod;
			uriLen = fullUri.length();
		}
		
		// Lowercasing makes the hash ignore letter case in the URI, and the text is then cut to
		// 5120 characters, the URL and parameter limits combined.
		fullUri = fullUri.toLowerCase();
		if( fullUri.length() > WEB_MAX_URL_SIZE + WEB_MAX_PARAMETERS_SIZE ){
			fullUri = fullUri.substring(0, WEB_MAX_URL_SIZE + WEB_MAX_PARAMETERS_SIZE);
		}
			
		// Each part is hashed to 64 bits and encoded with Base64.encodeLong.
		long hash64Bit = E2EUtils.PssHashval(fullUri,uriLen);
		hashEndPtr = Base64.encodeLong(hash64Bit);

		// add the application user name to the hash base
		if (appUserName != null){
			if( !appUserName.equals("") ){
				prefixIndicator = prefixIndicator + "U";
				additionalIdentifiers = additionalIdentifiers + appUserName;
			}
		}

		// add user location id to the hash base
		if (location != null){
			if( !location.equals("")){
				prefixIndicator = prefixIndicator + "L";
				additionalIdentifiers = additionalIdentifiers + location;
			}
		}

		hashEndPtr = hashEndPtr + '|';
		if( !additionalIdentifiers.equals("")){
			int additionalIdentifiersLen = additionalIdentifiers.length();
			hashEndPtr = hashEndPtr + prefixIndicator;
			hashEndPtr = hashEndPtr + '_';

			hash64Bit = E2EUtils.PssHashval(additionalIdentifiers,additionalIdentifiersLen);	

			hashEndPtr = hashEndPtr + Base64.encodeLong(hash64Bit);
		}
		hashEndPtr = hashEndPtr + sep;
		return hashEndPtr;
	}
	
	/**
	 * A null UUID is replaced by a random integer string from 0 to 32767. Example: instance 12,
	 * hash "abc||" and a page record give "-12:abc||:C#" followed by the UUID.
	 */
	private String buildActivatorStr(int recordType, long instanceID, String hash, String uuid){ 
		if(uuid == null){
			uuid = Long.toString((long)(Math.random() * 32768.0));
		}

		String prefix = "";
		String middle = "";
		
		// click records get a ":C" activity type
		if(recordType == Constants.RECORD_TYPE_PAGE){
			middle = ":C";
		}
		
		// -<InstanceID>:<HashValue><ActivityType>#<UUID>

		return prefix + "-" + instanceID + ":" + hash + middle + "#" + uuid;
	}
}
