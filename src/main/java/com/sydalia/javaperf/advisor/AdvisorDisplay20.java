/*
 * Builds a tree of display nodes for performance advice from an advisor's problem root
 * invocations; the same class is both the root container and every child node. Construction runs
 * generateSummaryPage, which tallies contributors per configured category, then gathers class
 * summaries under the single generic category, then attaches leaf invocations to their categories,
 * and last builds a sorted search list. Each step reads maps or the generic category filled by an
 * earlier step, so the order matters. For the Application Summary view it also builds one
 * evaluated entry per matching rule. Private maps keyed by method name or context id back the
 * drill-down lookups.
 */
package com.sydalia.javaperf.advisor;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Root container object to organize the advice and categories into
 * parent child data structure.
 */
public class AdvisorDisplay20 implements Comparable, Serializable {
   /**
    * Shared logger; the detailed messages below are built only when DIAGNOSTIC level is enabled,
    * so string building costs nothing otherwise.
    */
   private static final Trace trace = Trace.getInstance(AdvisorDisplay20.class);

   public AdvisorConfigurator config = null;
   public Advisor advisor = null;
   public String slice = null;
   /**
    * Read by the application category sort as a severity colour: red, yellow, green or anything
    * else.
    */
   public String type = null;
   public String invocationid = null;
   public boolean is_common_cause_summary_item = false;
   public boolean is_leafnode = false;
   public boolean is_worktime_rule = false;
   public String item_categoryname = null;
   public String item_vendorname = null;
   public String item_vendorversion = null;
   public String item_factoryname = null;
   public String item_name = null;
   public String item_description = null;
   public String item_advice = null;
   public String item_titlelookup = null;
   /**
    * Percentage of total (or total work) time, on a 0 to 100 scale; compareTo orders nodes by this
    * value, highest first.
    */
   public double item_pct = 0;
   public double item_workpct = 0;
   public double item_total = 0;
   public double item_cpu_total = 0;
   public long item_count = 0;
   public long item_drilldowncount = 0;
   public int item_rule_idx = 0;
   /**
    * Child nodes. On the root these are the category nodes. On a category they are common cause
    * tallies and leaf nodes. On the generic category they are class summaries.
    */
   public ArrayList items = new ArrayList();
   /**
    * Invocation this node stands for; left null on root and bare category nodes.
    */
   public Invocation item = null;
   /**
    * The one category whose rule is flagged generic; it collects every class summary, and a second
    * such rule is rejected.
    */
   public AdvisorDisplay20 generalcategory = null;
   public HashMap chartMap = new HashMap();
   public ArrayList applicationCategory = new ArrayList();
   public IRule matchedRule = null;
   /**
    * Sorted search list; stays null until addSearchItems or addWorkTimeSearchItems runs.
    */
   public ArrayList searchitems = null;
   public Advice searchitemsccadvice = null;


   /**
    * Class summaries of the generic category, keyed by method name; read by getCCMethod.
    */
   private HashMap generalcommoncausemap = new HashMap();
   /**
    * Common cause tallies keyed by pivot method name; a later category with the same name replaces
    * an earlier entry. Read by getCategory.
    */
   private HashMap commoncausesummarymap = new HashMap();
   /**
    * Category nodes keyed by category name, so addLeafnodes can hang each leaf under its category.
    */
   private HashMap categorymap = new HashMap();
   /**
    * Leaf nodes keyed by invocation context id, for getLeaf.
    */
   private HashMap leafnodemap = new HashMap();
   /**
    * Used only to format percentages in trace output: at most two decimals and no grouping, so
    * 12.3456 prints as 12.35.
    */
   private NumberFormat nf = NumberFormat.getInstance();


   /**
    * Does the whole analysis at once; a missing root or a duplicate generic category surfaces here
    * as a thrown exception.
    */
   public AdvisorDisplay20(Advisor advisor) throws Throwable {
      // Must be set before generateSummaryPage, because the later steps format numbers with nf
      // while tracing.
      nf.setMaximumFractionDigits(2); nf.setGroupingUsed(false);

      this.advisor = advisor;
      generateSummaryPage();
   }


   /**
    * Used for child and search nodes; no analysis runs, so maps stay empty and searchitems stays
    * null.
    */
   public AdvisorDisplay20() {}

   /**
    * Create the category summaries, leaf nodes and search items for the advisor.
    */
   void generateSummaryPage() throws Throwable {
      config = advisor.getConfigurator();
      Collection roots = advisor.getProblemIdRootInvocations();
      // Stays -1 when roots is null, so the trace line can tell null apart from an empty
      // collection.
      int size = -1;
      if (roots != null)
         size = roots.size();

      trace.log(TraceLevel.DEBUG, "generateSummaryPage advisor.getView()=="+advisor.getView()+" roots null=="+(roots==null)+" size()=="+size );
      // Only the Application Summary view may run without roots; any other view with no roots
      // stops with NoRootsException.
      if (!"Application Summary".equals(advisor.getView()) && (roots==null || roots.size()==0))
          throw new com.sydalia.javaperf.advisor.NoRootsException("generateSummaryPage cannot find invocations to analyze.");

      if (roots != null && roots.size() > 0) {
        // Chooses between two pipelines. With work time measurement, the generic category's
        // summaries are advised and become the source of the search list. Otherwise the category
        // nodes in items are the source.
        boolean isWT = SmartuneTimeFrameUtilities.isMeasurementWorkTime(advisor);
        if (isWT) {
            addContributorsByCategories(isWT);
            addClassSummaries(isWT);
            addLeafnodes();
            // Must run after addClassSummaries has filled generalcategory.items;
            // addWorkTimeSearchItems then reads each invocation's matched rule.
            advisor.adviseProblemIdInvocationList(generalcategory.items);
            addWorkTimeSearchItems(generalcategory.items);
        } else {
            addContributorsByCategories(isWT);
            addClassSummaries(isWT);
            addLeafnodes();
            addSearchItems(items);
        }
      }
      // Runs after the invocation analysis, or alone when there are no roots, and fills
      // applicationCategory.
      if ("Application Summary".equals(advisor.getView())) {
          addApplicationCategories();
      }
   }

   void addWorkTimeSearchItems(ArrayList display_items) throws Throwable {
   // generate unique list of Categories or Items for searchitems ArrayList
   //   items in generalCategory.items list are all the common cause items,
   //   linked to their invocations by rules
   //
     AdvisorConfigurator ac = advisor.getConfigurator();
     searchitems = new ArrayList();
     AdvisorDisplay20 searchitem;
     // Records each category added in the first pass, so the second pass over configured
     // categories does not list a category twice.
     HashMap configcategoriesmap = new HashMap(); //temporary to accept/reject potential candidates

     // First pass: one search entry per summary whose invocation matched a rule and reaches the
     // minimum percent contribution. For example, with a minimum of 5, an invocation at 3 percent
     // of root is skipped.
     for (int i=0; i<display_items.size(); i++) {
        AdvisorDisplay20 summary = (AdvisorDisplay20)display_items.get(i);
        Invocation invocation = summary.item;
        if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) ) {
           trace.log(TraceLevel.DIAGNOSTIC, "addWorkTimeSearchItems category="+summary.item_categoryname+"is_worktime_rule="+summary.is_worktime_rule+" invocation="+invocation.toString());
        }
        IRule rule = invocation.getMatchedRule();
        if (rule == null)
            continue;

        if (invocation.getTotalPercentOfRoot() < ac.getMinPercentContribution())
            continue;

        searchitem = new AdvisorDisplay20();
        searchitem.item_categoryname = rule.getCategory();
        searchitem.is_worktime_rule = summary.is_worktime_rule;
        searchitem.item_vendorname  = "";
        if (rule.getVendor() != null)   //vendor may be null
           searchitem.item_vendorname = rule.getVendor();

        configcategoriesmap.put(searchitem.item_categoryname, searchitem);
        if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) ) {
           trace.log(TraceLevel.DIAGNOSTIC, "addWorkTimeSearchItems category="+searchitem.item_categoryname+" vendor="+searchitem.item_vendorname );
        }


        // A summary without children gives a bare category entry that carries only name, vendor
        // and flag, so its item_pct stays 0.
        if (summary.items == null || summary.items.size() == 0) { //non common cause item in step 1
           searchitems.add(searchitem);
           continue;
        }

        searchitem.item = invocation; //this is actually the invocation that matched
        searchitem.items = summary.items;
        // The entry takes its numbers from the matched invocation, so it sorts by that
        // invocation's percent of root.
        searchitem.item_pct = invocation.getTotalPercentOfRoot();
        searchitem.item_name = invocation.getName();
        searchitem.item_total = invocation.getMetricValue();
        searchitem.item_count = invocation.getCount();
        searchitems.add(searchitem);
     }

     // now add the remaining configured categories
     //
     Collection configcategories = advisor.getCategoriesWithVendors();
     Iterator iter = configcategories.iterator();
     while (iter.hasNext()) {
         String cat = (String) iter.next();
         IRule rule = config.findRuleByCategoryWithVendor(cat);
         // Keeps rules with an empty vendor, or whose vendor is a prefix of the advisor's vendor,
         // so vendor X matches advisor vendor XY. Application Summary rules are always dropped
         // here.
         if (!((rule.getVendor().equals("")) || advisor.getVendor().startsWith(rule.getVendor())) ||  "Application Summary".equals(rule.getView())) {
             continue;  //other vendors and Application Summary rules are not listed here
         }
         // Second pass: configured categories not seen in the first pass are added as empty
         // entries, except the generic category.
         if (configcategoriesmap.get(rule.getCategory()) != null || rule.getGenericcategory()) {
            // this category has been added in step 1 or is the generic category
            continue;
         }
         searchitem = new AdvisorDisplay20();
         searchitem.item_categoryname = rule.getCategory();
         searchitem.is_worktime_rule = rule.getUseworktime();
         searchitem.item_vendorname  = "";
         if (rule.getVendor() != null)   //vendor may be null
            searchitem.item_vendorname = rule.getVendor();
         searchitem.items = null;
         searchitem.item = null;
         searchitems.add(searchitem);
         configcategoriesmap.put(rule.getCategory(), searchitem);
     }
     // Sorts with compareTo, so entries with percentages come first. The empty entries from the
     // second pass all have 0 percent and end up last, in category name order.
     if (searchitems != null)
        Collections.sort(searchitems);
   }

   /**
    * Expects display_items to be the root's category nodes built by addContributorsByCategories,
    * with common cause tallies and leaves as their children.
    */
   void addSearchItems(ArrayList display_items) throws Throwable {
   // generate unique list of Categories or Items for searchitems ArrayList
   // display_items is like this
   //  AdvisorDisplayItems
   //  item_name  //category name
   //  item_pct
   //  .items     //contributing items of this category
   //     item_name //contributing method name
   //     .item     Invocation that contains method name and also link to rule (pivot method)
   //     .items     common cause items of description category name  (mCOPs)
   //     .is_common cause_summary_item
   //
     AdvisorDisplay20 category;
     AdvisorDisplay20 categoryitem;
     AdvisorDisplay20 searchitem;
     AdvisorConfigurator ac = advisor.getConfigurator();

     searchitems = new ArrayList();
     for (int i=0; i<display_items.size(); i++) {
        category = (AdvisorDisplay20)display_items.get(i);

        // Every category gets a bare entry; tallies that pass the threshold may be added beside
        // it.
        searchitem = new AdvisorDisplay20();
        searchitem.item_categoryname = category.item_name; //this is actually the category name
        searchitem.item_vendorname = category.item_vendorname;
        searchitem.is_worktime_rule = category.is_worktime_rule;
        searchitem.items = null;
        if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) ) {
           trace.log(TraceLevel.DIAGNOSTIC, "SearchItemCategory: "+searchitem.item_categoryname+" is_worktime_rule=" + searchitem.is_worktime_rule+" vendor="+searchitem.item_vendorname);
        }

        // Categories with no children contribute only their bare entry.
        if (category.items == null ) { //non common cause item in step 1
           searchitems.add(searchitem);
           continue;
        }

        if (category.items.size() == 0) {
           searchitems.add(searchitem);
           continue;
        }


        //else continue step 2

        for (int j=0; j<category.items.size(); j++) {
           categoryitem = (AdvisorDisplay20)category.items.get(j);
           // Children take over the category's work time flag, so search entries and tallies show
           // it the same way.
           categoryitem.is_worktime_rule = searchitem.is_worktime_rule;
           if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) ) {
              trace.log(TraceLevel.DIAGNOSTIC, "SearchItemCategory: name="+categoryitem.item_name+" pct="+categoryitem.item_pct+" is_worktime_rule="+categoryitem.is_worktime_rule);
           }

           // A child below the minimum contribution, or at exactly 100 percent, does not get its
           // own entry. It only makes sure the bare category entry is in the list once. The linear
           // scan below checks that by category name.
           if (categoryitem.item_pct < ac.getMinPercentContribution() || categoryitem.item_pct == 100) {
              boolean foundit = false;
              for (int k=0; k<searchitems.size() && !foundit; k++) {
                 AdvisorDisplay20 tmpitem = (AdvisorDisplay20)searchitems.get(k);
                 if (tmpitem == null)
                    continue;
                 if (searchitem.item_categoryname.equals(tmpitem.item_categoryname))
                     foundit = true;
              }

              if (!foundit) {
                 searchitems.add(searchitem);
              }
              continue; //skip the common cause items
           }
           // Among children above the threshold, only common cause tallies become entries; leaf
           // nodes are not listed.
           if (categoryitem.is_common_cause_summary_item) {
              searchitems.add(categoryitem);
           }
           // Every child above the threshold, tally or leaf, gets the common cause advice for its
           // category name.
           categoryitem.searchitemsccadvice = advisor.getCommonCauseAdvice(categoryitem.item_categoryname);
        }
     }
     // Same ordering as the work time list: highest percentage first, ties by category name.
     if (searchitems != null)
        Collections.sort(searchitems);
   }

   /**
    * Find the search item that matches the category and method name.
    */
   public AdvisorDisplay20 getSearchItem(String catname, String method) {
      // Bare category entries have a null item_name and are never returned. A match needs both
      // category and method name to be equal. Returns null when nothing matches.
      AdvisorDisplay20 searchitem = null;
      for (int j=0; j<searchitems.size(); j++ ) {
         searchitem = (AdvisorDisplay20)searchitems.get(j);
         if (searchitem!= null && searchitem.item_categoryname != null && searchitem.item_name != null &&
             searchitem.item_categoryname.equals(catname) && searchitem.item_name.equals(method))
              return searchitem;
      }
      return null;
   }



     /**
     * Create a summary for each application category
     */
    void addApplicationCategories() throws Throwable {
        // The cast assumes the advisor gives back an ArrayList. Each position is also used below
        // as a rule index.
        ArrayList configcategories = (ArrayList) advisor.getCategoriesWithVendors();
        ArrayList allnodelist = null;
        AdvisorDisplay20 categoryitem = null;
        AdvisorDisplay20 ccitem = null;
        advisor.getConfigurator();
        IRule rule = null;

        if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
            trace.log(TraceLevel.DIAGNOSTIC, "addApplicationCategories found configcategories="+configcategories.size());


        for (int categoryIdx = 0; categoryIdx < configcategories.size(); categoryIdx++) {
            String cat = (String) configcategories.get(categoryIdx);
            if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
                trace.log(TraceLevel.DIAGNOSTIC, "addApplicationCategories found category="+cat);

            // The rule is looked up by the category's position in the configured list, not by its
            // name. A missing rule is treated as a fatal configuration error.
            rule = config.findRuleByIndex(categoryIdx);
            if (rule == null )
                throw new Exception("addApplicationCategories findRuleByIndex("+categoryIdx+")==null.  Rule name="+cat);

             if (!rule.getEnabled()) {
                   if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
                       trace.log(TraceLevel.DIAGNOSTIC, "addApplicationCategories Disabled "+cat);
                   continue;
             }

              if (!"Application Summary".equals(rule.getView())) {
                  continue;
              }

              // Same vendor rule as elsewhere: an empty rule vendor applies to every advisor;
              // otherwise it must be a prefix of the advisor's vendor.
              if (!((rule.getVendor().equals("")) || advisor.getVendor().startsWith(rule.getVendor()))) {
                 if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
                    trace.log(TraceLevel.DIAGNOSTIC, "addApplicationCategories Vendor Excluding "+cat);
                   continue;
              }

              // Display name comes from the rule's own category, which may differ from the
              // configured key in cat.
              cat = rule.getCategory();
              categoryitem = new AdvisorDisplay20();
              categoryitem.item_rule_idx = categoryIdx;
              categoryitem.item_name = cat;
              categoryitem.item_categoryname = cat;
              categoryitem.item_vendorname = "";
              categoryitem.item_factoryname = "";
              categoryitem.item_advice = rule.getCommonCauseAdvice().getAdvice();
              categoryitem.item_description = rule.getCommonCauseAdvice().getDescription();
              if (rule.getVendor() != null)    //vendor may be null
                  categoryitem.item_vendorname = rule.getVendor();

              // Criteria from the rule come as a map of names to lists; only the first
              // DATA_FACTORY_NAME value is kept, and the empty default stays when there is none.
              Map criteriaMap = (Map) rule.beforeFirstInvocation();
              if (criteriaMap != null) {
                 String factoryName = getRuleDataValue(criteriaMap, "DATA_FACTORY_NAME");
                 if (factoryName != null)
                    categoryitem.item_factoryname = factoryName;
              }

              applicationCategory.add(categoryitem);
              if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
                 trace.log(TraceLevel.DIAGNOSTIC, "addApplicationCategories Processing name="+cat+" idx="+categoryIdx);

              // The rule evaluates the item after it has been listed, and the sort below reads the
              // item's type field as its severity.
              rule.evaluate(categoryitem);
        }
        // sort
        Collections.sort(applicationCategory, new Comparator() {
            public int compare(Object lhs, Object rhs) {
                AdvisorDisplay20 l = (AdvisorDisplay20) lhs;
                AdvisorDisplay20 r = (AdvisorDisplay20) rhs;
                // Lower severity numbers come first, so red items lead, then yellow, green and
                // unknown. Ties fall back to category name order.
                if (severityToInt(l.type) > severityToInt(r.type))
                    return 1;
                if (severityToInt(l.type) < severityToInt(r.type))
                    return -1;
                return l.item_categoryname.compareTo(r.item_categoryname);
            }

            int severityToInt(String severity) {
                if ("red".equals(severity))
                    return 1;
                if ("yellow".equals(severity))
                    return 2;
                if ("green".equals(severity))
                    return 3;
                return 4;
            }

        });
    }


    /**
     * The value stored under name must be a List of Strings. Returns its first element, or null
     * when the key is absent or the list is empty.
     */
    public String getRuleDataValue(Map criteriaMap, String name) throws Exception {
        String value = null;
        if (criteriaMap.containsKey(name)) {
           List list = (List) criteriaMap.get(name);
           Iterator iter = list.iterator();
           if (iter.hasNext()) {
              value = (String) iter.next();
           }
        }
        if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
             trace.log(TraceLevel.DIAGNOSTIC, "getRuleDataValue found name="+name+" value="+value);
        return value;
    }

    /**
     * Aggregate categories and tally the number of occurrences,
     * and the total amount of time and percentage for each category.
     */
    void addContributorsByCategories(boolean isWorkTime) throws Throwable {
        // Builds one category node per configured category that passes the filters, each holding
        // one tally per common cause method found under the roots.
        Collection configcategories = advisor.getCategoriesWithVendors();
        Collection allnodelist = null;
        AdvisorDisplay20 categoryitem = null;
        AdvisorDisplay20 ccitem = null;
        AdvisorConfigurator ac = advisor.getConfigurator();
        IRule rule = null;

        if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) ) {
           trace.log(TraceLevel.DIAGNOSTIC, "addContributorsByCategories advisor.getTotalTime()="+advisor.getTotalTime() + " isWorkTime="+isWorkTime);
           trace.log(TraceLevel.DIAGNOSTIC, "addContributorsByCategories found configcategories="+configcategories.size());
        }

        for (Iterator iter = configcategories.iterator(); iter.hasNext(); ) {
            String cat = (String) iter.next();
            if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
               trace.log(TraceLevel.DIAGNOSTIC, "addContributorsByCategories found category="+cat);

            // allow for multiple categories that summarized into general category sections
            categoryitem = new AdvisorDisplay20();
            // Registered before the vendor and view filters, so leaves of a filtered category
            // still find a holder in categorymap, though that holder is never added to items.
            categoryitem.item_name = cat;
            categorymap.put(cat, categoryitem);
            rule = config.findRuleByCategoryWithVendor(cat);

             if (!((rule.getVendor().equals("")) || advisor.getVendor().startsWith(rule.getVendor()))) {
                 if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
                   trace.log(TraceLevel.DIAGNOSTIC, "addContributorsByCategories  Excluding "+cat);
                 continue;
             }

             // Application Summary rules are handled only by addApplicationCategories.
             if ("Application Summary".equals(rule.getView())) {
                continue;
             }

             cat = rule.getCategory();

             categoryitem = new AdvisorDisplay20();
             categoryitem.item_name = cat;
             categoryitem.item_vendorname = "";
             // The flag is set only when the rule uses work time and the measurement itself is not
             // work time. For example, useworktime true with isWorkTime true gives false.
             categoryitem.is_worktime_rule = rule.getUseworktime() && !isWorkTime;
             if (rule.getVendor() != null)   //vendor may be null
                 categoryitem.item_vendorname = rule.getVendor();

             // Replaces the placeholder stored above under the rule's category name, so leaves
             // attach to the node that is displayed.
             categorymap.put(cat, categoryitem);
             // The generic category is kept aside and filled later by addClassSummaries; it gets
             // no tallies here and is not in items.
             if (rule.getGenericcategory()) {
                if (generalcategory == null) {
                  generalcategory = categoryitem;
                } else {
                    throw new Exception("Ambiguous rule designation Isgenericcategory - duplicate found!");
                }
                continue;
             }

             // Disabled rules still have a map entry, so leaves can attach to them, but they are
             // not listed or tallied.
             if (!rule.getEnabled()) {
                   if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
                       trace.log(TraceLevel.DIAGNOSTIC, "addContributorsByCategories  Disabled: "+cat);
                   continue;
             }

             if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
                trace.log(TraceLevel.DIAGNOSTIC, "addContributorsByCategories  Processing: "+cat+" is_worktime_rule="+categoryitem.is_worktime_rule);

             items.add(categoryitem);
             // Shared by every root's view, so a method seen under several roots is tallied in one
             // node. Values are AdvisorDisplay20 tallies.
             HashMap allnodes = new HashMap();
             InvocationCategoryView icw = null;
             InvocationWorkTimeCategoryView iwtcw = null;
             Collection roots = advisor.getProblemIdRootInvocations();
             Iterator roots_iter = roots.iterator();
             if (!roots_iter.hasNext()) {
                throw new com.sydalia.javaperf.advisor.NoRootsException("Cannot find an invocation context for SmarTune.  Stopping SmarTune.  Navigate to a page that contains service requests, or other method invocations, and try again.");
             } else {
                while (roots_iter.hasNext()) {
                    Invocation root = (Invocation)roots_iter.next();

                    // Work time views are used only when the rule asks for work time and some work
                    // time was recorded; otherwise wall time views are used.
                    if (rule.getUseworktime() && advisor.getTotalWorkTime()>0) {
                       iwtcw = new InvocationWorkTimeCategoryView(root, allnodes, cat, ac.getMinPercentContribution(), advisor.getTotalWorkTime());
                       iwtcw.savenode();
                       continue;
                    }

                    icw = new InvocationCategoryView(root, allnodes, cat);
                    icw.savenode();
                }
             }

             //now add these a tally of common cause nodes belonging to this category
             Collection nodelist = allnodes.values();
             if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
                 trace.log(TraceLevel.DIAGNOSTIC, "addContributorsByCategories Found number of methods for category ="+nodelist.size() );


             for (Iterator node = nodelist.iterator(); node.hasNext(); ) {
                //the AdvisorDisplay20 class is used to hold the tally for the node name for each category
                ccitem = (AdvisorDisplay20)node.next();
                if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
                   trace.log(TraceLevel.DIAGNOSTIC, "addContributorsByCategories Found category method name="+ccitem.item.getName()+" number contributors="+ccitem.items.size() );

                ccitem.is_common_cause_summary_item = true;
                // Drill-down count is the number of contributing nodes the view collected under
                // this method.
                ccitem.item_drilldowncount = ccitem.items.size();

                //set these category percentages for tally display
                ccitem.item_total = ccitem.item.getMetricValue();
                ccitem.item_count = ccitem.item.getCount();
                ccitem.item_name = ccitem.item.getName();
                ccitem.item_categoryname = ccitem.item.getCategory();
                ccitem.item_vendorname = "";
                if (rule.getVendor() != null)   //vendor may be null
                 ccitem.item_vendorname = rule.getVendor();
                // Percentage is method time over total time times 100, for example 250 over 1000
                // gives 25. It uses work time values for work time rules with recorded work time,
                // and is 0 when total time is not positive.
                if (advisor.getTotalTime() <= 0) {
                   ccitem.item_pct = 0;
                }else if (rule.getUseworktime() && advisor.getTotalWorkTime()>0) {
                   ccitem.item_pct = (double)ccitem.item.getMetricWorktimeValue()/advisor.getTotalWorkTime()*100;
                }else {
                    ccitem.item_pct = (double)ccitem.item.getMetricValue()/advisor.getTotalTime()*100;
                }

                if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
                   trace.log(TraceLevel.DIAGNOSTIC, "addContributorsByCategories  Invocation pct="+ccitem.item_pct+
                         " getMetricValue="+ccitem.item_total+" count="+ccitem.item_count+
                         " categoryname="+ccitem.item_categoryname+
                         " drilldowncount="+ccitem.item_drilldowncount+
                         " getTotalTime="+advisor.getTotalTime()+
                         " rule.getUseworktime="+rule.getUseworktime()+
                         " item.getWorkTime="+ccitem.item.getWorkTime()+
                         " item.getMetricWorktimeValue="+ccitem.item.getMetricWorktimeValue()+
                         " item.getMetricValue="+ccitem.item.getMetricValue());

                categoryitem.items.add(ccitem);

                // index the common cause summary item by its pivot method name
                commoncausesummarymap.put(ccitem.item.getName(), ccitem);
             }
        }
    }

    /**
     * Collects one summary per class or method across all roots, using the work time view when
     * measured in work time. The summaries go under the generic category, which
     * addContributorsByCategories must already have set.
     */
    void addClassSummaries(boolean isWorkTime) throws Throwable {
        HashMap allnodes = new HashMap();
        Collection allnodelist = null;
        AdvisorDisplay20 summary = null;
        Collection roots = advisor.getProblemIdRootInvocations();
        Iterator roots_iter = roots.iterator();
        Object lastview = null;
        if (!roots_iter.hasNext()) {
            throw new com.sydalia.javaperf.advisor.NoRootsException("Cannot find an invocation context for SmarTune.  Stopping SmarTune.  Change your display to Archive mode and try again.");
        } else {
           while (roots_iter.hasNext()) {
                Invocation root = (Invocation)roots_iter.next();
                if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
                   trace.log(TraceLevel.DIAGNOSTIC, "addClassSummaries:"+root.toString() );
                if (isWorkTime) {
                   InvocationWorkTimeView view = new InvocationWorkTimeView(root, allnodes);
                   view.savenode();
                   lastview = view;
                } else {
                   InvocationCommonCauseView view = new InvocationCommonCauseView(root, allnodes);
                   view.savenode();
                   lastview = view;
                }
            }
        }

        // lastview is set only after at least one root was processed, so a non-null value means
        // the shared map holds the merged result.
        if (lastview != null) {
            allnodelist = allnodes.values();
            for (Iterator listIt = allnodelist.iterator();listIt.hasNext();) {
                summary = (AdvisorDisplay20)listIt.next();
                if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
                   trace.log(TraceLevel.DIAGNOSTIC, "addClassSummaries rank="+nf.format(summary.item.getTotalPercentOfRoot())+"% name="+summary.item.getName()+" category="+summary.item.getCategory() );
                // Without a generic category the summaries are built but discarded.
                if (generalcategory != null) {
                    generalcategory.items.add(summary);
                    generalcommoncausemap.put(summary.item.getName(), summary);
                }
            }
        } else
            throw new Exception("No classes found in addClassSummaries.");
    }

    /**
     * Gathers leaf invocations of every root into one list, then turns each into a leaf node; must
     * run after addContributorsByCategories has filled categorymap.
     */
    void addLeafnodes() throws Throwable {
        Collection roots = advisor.getProblemIdRootInvocations();
        ArrayList leaves = new ArrayList();
        Invocation leaf = null;
        AdvisorDisplay20 categoryitem = null;
        AdvisorDisplay20 leafitem = null;

        for (Iterator iter = roots.iterator(); iter.hasNext(); ) {
            Invocation root = (Invocation)iter.next();
            new InvocationLeafNodeView(root, leaves).saveleaf();
        }

        //each leaf has a category, link and add to categoryitem
        for (int i=0; i<leaves.size(); i++) {
            leaf = (Invocation)leaves.get(i);
            leafitem = new AdvisorDisplay20();
            leafitem.items = null;
            leafitem.is_leafnode = true;
            leafitem.item = leaf; //this is the actual leaf invocation

            leafitem.item_total = leaf.getMetricValue();
            leafitem.item_count = leaf.getCount();
            leafitem.item_pct = leaf.getTotalPercentOfRoot();
            // Replaces the percent of root with a share of the advisor's total time, for example
            // 50 over 400 gives 12.5, and 0 when total time is not positive.
            if (advisor.getTotalTime() <= 0)
                  leafitem.item_pct = 0;
            else
                  leafitem.item_pct = (double)leaf.getMetricValue()/advisor.getTotalTime()*100;

            leafitem.item_name = leaf.getName();
                //add advice for leafnode
            Advice adv = leaf.getContributionAdvice();
                if (adv != null)
                    leafitem.item_advice = adv.getDescription();

            if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
                trace.log(TraceLevel.DIAGNOSTIC, "addLeafnodes pctRoot="+nf.format(leaf.getTotalPercentOfRoot())+"% name="+leaf.toString() );
            // A later leaf with the same context id replaces the earlier one.
            leafnodemap.put(leaf.getContextId(), leafitem);

            // Leaves whose category has no map entry are kept only in leafnodemap.
            categoryitem = (AdvisorDisplay20)categorymap.get(leaf.getCategory());
            if (categoryitem != null)
                categoryitem.items.add(leafitem);
        }
    }

    //-----for Advisor drill down support----------------

     /**
     * Find the selected invocation stored in the leafnodemap collection,
     * or else in the invocation trees of the roots.
     */
    public Invocation getLeaf(String contextid) {
        Invocation leaf = null;
        AdvisorDisplay20 ad = null;
        // Fast path through the leaves mapped in addLeafnodes; otherwise each root tree is
        // searched for the context id. Returns null when neither finds it.
        if (leafnodemap != null) {
           ad = (AdvisorDisplay20)leafnodemap.get(contextid);
           if (ad != null) {
              leaf = ad.item;
              if (leaf != null) {
                if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
                   trace.log(TraceLevel.DIAGNOSTIC, "getLeaf found in leafnodemap"+leaf.toString());
                 return leaf;
              }
           }
        }

        Collection roots = advisor.getProblemIdRootInvocations();
        Iterator iter = roots.iterator();
        InvocationFinder ivf = new InvocationFinder(contextid);
          while (iter.hasNext() ) {
             Invocation root = (Invocation)iter.next();
             leaf = ivf.findId(root);
             if (leaf != null) {
                if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
                   trace.log(TraceLevel.DIAGNOSTIC, "getLeaf found in invocation tree id="+contextid+leaf.toString());

                return leaf;
             }
          }

       return leaf;
    }

     /**
     * Find the entry from the commoncausesummarymap collection.
     * @param categ Method name key.
     */
    public AdvisorDisplay20 getCategory(String categ) {
        if (categ == null)
            return null;
        // Returns null for an unknown name.
        return (AdvisorDisplay20) commoncausesummarymap.get(categ);
    }


     /**
     * Find the category method of the common cause items collection by
     * the method name.
     * @param method Name of the method that matches node.
     */
    public AdvisorDisplay20 getCCMethod(String method) {
        if (method == null)
            return null;
        // Only filled when a generic category exists; returns null otherwise or for an unknown
        // name.
        return (AdvisorDisplay20) generalcommoncausemap.get(method);
    }



    /**
     * Adds up the total time of every contributor of every element of items, treating each element
     * as an Invocation. Returns 0 for a null or empty list.
     */
    public double getDeepContributorsTime() {
        Invocation next, nextnext;
        double ctime = 0;

        if (items == null || items.size() == 0)
            return 0;

        for (Iterator iter = items.iterator(); iter.hasNext(); ) {
                next = (Invocation) iter.next();
                for (Iterator nextiter = next.getContributors().iterator(); nextiter.hasNext(); ) {
                    nextnext = (Invocation) nextiter.next();
                    ctime += nextnext.getTotalTime();
                }
            }
        return ctime;

    }


    /**
     * Sort by descending percentage, then by category name.
     */
    public int compareTo(Object obj){
        // Highest item_pct sorts first; for example 40 comes before 25. Equal percentages order by
        // category name, and equal when either name is null.
        AdvisorDisplay20 cmp = (AdvisorDisplay20)obj;
        if (item_pct<cmp.item_pct)
            return 1;
        if (item_pct>cmp.item_pct)
            return -1;
        if (item_categoryname != null && cmp.item_categoryname != null)
             return item_categoryname.compareTo(cmp.item_categoryname);
        return 0;
     }
}
