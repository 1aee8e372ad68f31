/*
 * Enriches client-side page records and decides which of them are released to the next stage. init
 * first runs the base setup, then loads SLA page definitions, a page-events matcher, the
 * page-matching flag and the platform list from configuration. Per record,
 * doTypeSpecificProcessing derives the rendering period, sets page view, abandoned and ajax
 * counts, and labels the user platform from the first configured Platform whose search matches.
 * doEventsMatching then rewrites a batch in place: active and ajax records stay in the list, other
 * page records go to the matcher, and the matcher appends the records it releases.
 */
package com.sydalia.ifweb.Collector.DataProcessor;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.ifweb.Collector.CollectorRecords.AbstractURLRecord;
import com.sydalia.ifweb.Collector.CollectorRecords.ClientCollectorRecord;
import com.sydalia.ifweb.Collector.CollectorRecords.WebVerifierSettings;
import com.sydalia.ifweb.Collector.PageRecordsProcessor.PageEventsMatcher;
import com.sydalia.ifweb.Shared.ConfigurationManager.Platform;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManager;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

public class ClientDataProcessor extends AbstractURLDataProcessor{

    private PageEventsMatcher pageEventsMatcher;
    /**
     * Read from the registry with a default of true, so matching stays on unless the key turns it
     * off.
     */
    private boolean isMatchingEnabled;
    /**
     * When null, every record is labelled "Not collected" instead of being searched.
     */
    Platform[] platforms;

    public ClientDataProcessor(WebConfigurationManager confManager, WebInstanceInfo instInfo,
          int collectorContext,AppLogger logger) throws Exception {
       super(confManager,instInfo,collectorContext,logger);
       // Runs this class's own setup so the matcher, the matching flag and the platform list exist
       // before any record is processed.
       init(confManager,instInfo);
    }

    public void init(WebConfigurationManager confManager, WebInstanceInfo instInfo) throws Exception{
        super.init(confManager, instInfo);
        slaDefinitions = confManager.getSLAPagesHandler();
        // A repeated init call keeps the existing matcher object and only re-initialises it with
        // the new instance info.
        if (pageEventsMatcher==null)
            pageEventsMatcher = new PageEventsMatcher();
         pageEventsMatcher.init(instInfo);
        isMatchingEnabled = instInfo.getRegistry().getBool("processing\\client-side\\page-matching-enabled", true);
        platforms = confManager.getPlatformsList();
    }

    protected WebVerifierSettings getVerifierSettings(){
      return new WebVerifierSettings(instInfo);
    }

   protected String getRecTypeStr() {
      return "PAGE";
   }

   public void processAfterCorrelation(AbstractURLRecord rec) {
   }

   protected void doTypeSpecificProcessing(AbstractURLRecord rec) {
      ClientCollectorRecord clientRec = (ClientCollectorRecord)rec;

      long recTextTime = clientRec.getTextTime();
      // Only a finished record gets a rendering period, computed as end time minus text time; for
      // example, text time 1000 and end time 1800 give 800.
      if (!clientRec.isActive()){
          clientRec.setRenderingPeriod(clientRec.getEndTime()-recTextTime);
      }

      // Each record counts as exactly one page view, and the abandoned and ajax counts are set to
      // 1 only when their flag holds.
      clientRec.setPageViewCount(1.0);
      if (clientRec.isAbandoned()){
          clientRec.setAbandonedCount(1);
      }

      if(clientRec.isAjax())
         clientRec.setAjaxCount(1);

      setUserPlatform(clientRec);
   }

   protected void doTypeSpecificProcessingAfterURLParts(AbstractURLRecord rec,AppLogger logger) {
      ClientCollectorRecord clientRec = (ClientCollectorRecord)rec;

      // A user-defined transaction name replaces the title, combined with the current title
      // according to the configured display mode.
      if (clientRec.getUserDefinedTransactionName() != null){
          String newTitle = getNewTransactionName(clientRec.getUserDefinedTransactionName(),clientRec.getTitle(),instInfo.getUserDefinedTransactionNameDisplayMode(), logger);
          clientRec.setTitle(newTitle);
      }


   }
   

   public void doEventsMatching(List<ClientCollectorRecord> recordList,long currentI3Time) throws Exception{

      Iterator<ClientCollectorRecord> iter = recordList.iterator();

      // With matching off, nothing is handed to the matcher as a record; only onUnload events are
      // dropped before release.
      if (!isMatchingEnabled){
          // when client matching is disabled, the OnUnload events aren't needed anymore and are removed from the list.
          // all the remaining records are released as they are.

          while (iter.hasNext()) {
              ClientCollectorRecord rec = iter.next();
              if(rec.isOnUnloadEvent()) // leave only the onLoad events
                  iter.remove();
          }
          pageEventsMatcher.releaseOnLoadEvents(currentI3Time,recordList);
          return;
      }

      // Active and ajax records skip matching and stay in the list, ahead of whatever the matcher
      // releases.
      ArrayList<ClientCollectorRecord> activeRecords = new ArrayList<ClientCollectorRecord>();
      ArrayList<ClientCollectorRecord> ajaxRecords = new ArrayList<ClientCollectorRecord>();

      while (iter.hasNext()) {
          ClientCollectorRecord rec = iter.next();
          if (rec.isActive())
              activeRecords.add(rec);
          else if (rec.isAjax()) {
               ajaxRecords.add(rec);
               // An ajax record is not queued in the matcher; it is only passed to setTimeDelta.
               pageEventsMatcher.setTimeDelta(rec);
          }
          else
              pageEventsMatcher.addRecord(rec);
      }

      // The caller's list object is cleared and refilled, so the result is visible through it in
      // the order active, ajax, then released records.
      recordList.clear();
      recordList.addAll(activeRecords);
      recordList.addAll(ajaxRecords);
      pageEventsMatcher.releaseOnLoadEvents(currentI3Time,recordList);     // adds the released page records to the list
  }

   
   public PageEventsMatcher getPageEventsMatcher() {
      return pageEventsMatcher;
   }

   private void setUserPlatform(ClientCollectorRecord rec){
      if (platforms==null){
          rec.setUserPlatform("Not collected");
          return;
      }

      // The first matching entry wins, so the configured order sets the priority; if none matches,
      // the label falls back to "Other Desktop Platform".
      for (int i=0; i<platforms.length; i++){
          if (isMatchedPlatform(rec,platforms[i])){
              rec.setUserPlatform(platforms[i].getDisplayString());
              return;
          }
      }

      rec.setUserPlatform("Other Desktop Platform");
 }

   private boolean isMatchedPlatform(ClientCollectorRecord rec,Platform platform) {

        String searchEntityValue = null;

        // The value is lowercased before matching, so an upper-case search string of type "string"
        // can never match; a search entity other than these two leaves the value null and the
        // platform unmatched.
        if (platform.getSearchEntitiy().equalsIgnoreCase("navigator.platform")){    // search attribute is navigator.platform
            if (rec.getRawPlatform()!=null)
                searchEntityValue = rec.getRawPlatform().toLowerCase();
        }
        else if (platform.getSearchEntitiy().equalsIgnoreCase("useragent") &&
                 rec.getRawUserAgent()!=null) // search attribute is User Agent
            searchEntityValue = rec.getRawUserAgent().toLowerCase();

        if (searchEntityValue==null){
            if (logger.isDebugLevelFinest())
                logger.finest("setUserPlatform:: The " + platform.getSearchEntitiy() + " field in the client record is empty. platform didn't match");
            return(false);
        }

        if (platform.isSearchSubstring()) {
            // A value shorter than the substring end fails at once; for example, end 10 with a
            // 7-character value returns false before substring is called.
            if (searchEntityValue.length() < platform.getEntitySubStrEnd())
                return(false);
            searchEntityValue = searchEntityValue.substring(platform.getEntitySubStrStart(),platform.getEntitySubStrEnd());
        }

        // The search type "string" uses a plain contains test, and any other type uses a regex
        // find that may match anywhere in the value.
        if (platform.getSearchType().equals("string")) {
            return(searchEntityValue.contains(platform.getSearchString()));
        } else {
            Matcher matcher = platform.getSearchRegexPattern().matcher(searchEntityValue);
            if (matcher.find())
                return(true);
            else
                return(false);
        }
   }
}
