package com.sydalia.javaperf.advisor;

import com.sydalia.javaperf.advisor.conf.Category;
import com.sydalia.javaperf.advisor.conf.CommonCauseAdvice;
import com.sydalia.javaperf.advisor.conf.CommonCauseDescription;
import com.sydalia.javaperf.advisor.conf.GraphView;
import com.sydalia.javaperf.advisor.conf.GraphViews;
import com.sydalia.javaperf.advisor.conf.Resource;
import com.sydalia.javaperf.advisor.conf.ResponseTimeAdvice;
import com.sydalia.javaperf.advisor.conf.ResponseTimeDescription;
import com.sydalia.javaperf.advisor.conf.RoundTripsAdvice;
import com.sydalia.javaperf.advisor.conf.RoundTripsDescription;
import com.sydalia.javaperf.advisor.conf.Rule;
import com.sydalia.javaperf.advisor.conf.RuleData;
import com.sydalia.javaperf.advisor.conf.Rules;
import com.sydalia.javaperf.advisor.conf.SmartuneConfiguration;
import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.UIConsts;
import com.sydalia.javaperf.util.StringUtilities;

import edu.emory.mathcs.backport.java.util.concurrent.locks.ReentrantReadWriteLock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class AdvisorConfigurator implements Serializable {

	private final static Trace trace =
		Trace.getInstance(AdvisorConfigurator.class);

	/**
	 * Graph output style for PNG images.
	 */
	public final static String PNG_GRAPH_STYLE	="png";
	private SmartuneConfiguration		_config				= null;
	private SmartuneConfiguration		_graph_config		= null;

	private float	_lowPercentFindingContribution;
	private float	_mediumPercentFindingContribution;
	private float	_highPercentFindingContribution;
	private float	_minPercentContribution;
	private int		_maxCacheSizeMB;
	private String	_graphStyle;
	private boolean	_limitGraphToDepthEnabled;
	private int		_limitGraphToDepth;
	private boolean	_lowPercentLimitGraphToDepthEnabled;
	private double	_lowPercentLimitGraphToDepth;
	private double	_highPercentContribution;
	private double	_mediumPercentContribution;
	private double	_lowPercentContribution;
	private int		_interRankCellSpacing;
	private int		_intraCellSpacing;
	private int		_interHierarchySpacing;
	private int		_invocationNameTruncationLength;
	private boolean _graphSaveOriginalImages;
	private int		_graphFullViewWidth;
	private int		_graphFullViewHeight;
	private int		_graphFocusViewWidth;
	private int		_graphFocusViewHeight;
	private int		_graphViewPanIncrement;
	private ArrayList _graph_views;
    private int       _graph_view_selected_index = 0;
    
	/**
	 * The lock is static, so every configurator instance shares it; a write lock on one instance
	 * blocks readers of all instances.
	 */
	private static ReentrantReadWriteLock _rwl = new ReentrantReadWriteLock();

	private ArrayList			_rules;
	private ArrayList			_graph_rules;
	private Locale				_locale;
	
	/**
	 * Constructor.
	 */
	public AdvisorConfigurator() {
		// The minimum contribution defaults to 15 until a configuration is applied.
		this.setMinPercentContribution(15);
		this.setLocale(Locale.getDefault());
	}

	public void init() throws Exception {
		// Only reload() is called here, which only logs the file names; init() does not read or
		// apply either file itself.
		if (_config == null)
			this.reload();
	}

	/**
	 * get a read lock
	 */
	public void readLock() {
		_rwl.readLock().lock();
	}

	/**
	 * release a read lock
	 */
	public void readUnlock() {
		_rwl.readLock().unlock();
	}

	/**
	 * get a write lock
	 */
	public void writeLock() {
		_rwl.writeLock().lock();
	}

	/**
	 * release a write lock
	 */
	public void writeUnlock() {
		_rwl.writeLock().unlock();
	}

	/**
	 * Log the names of the configuration files to be read.
	 * @throws Exception
	 */
	public void reload() throws Exception {
		trace.log( TraceLevel.DEBUG, "AdvisorConfigurator "+
				"Reading " + this.getConfigurationFileName() +
				" and " + this.getGraphConfigurationFileName());
	}

	/**
	 * Reload a configuration from a given configuration during runtime.
	 * @param config
	 */
	public void reload(SmartuneConfiguration config) {
		this.reload(config, null);
	}

	/**
	 * Reload a configuration from a given configuration and a graph configuration during runtime.
	 * @param config
	 * @param graph_config
	 */
	public void reload(SmartuneConfiguration config, SmartuneConfiguration graph_config) {

		this.writeLock();
		try {
			// Rules and graph views are dropped before the new configuration is applied, so rules
			// are never duplicated across reloads; both steps run under the write lock so readers
			// never see a half-built rule list.
			this.removeAllRules();
			this.setConfiguration(config, graph_config);
		} finally {
			this.writeUnlock();
		}
	}

	/**
	 * Set the locale.
	 * @param l
	 */
	public void setLocale(Locale l) {
		_locale = l;
	}

	/**
	 * Get the locale.
	 * @return
	 */
	public Locale getLocale() {
		return _locale;
	}

	/**
	 * Get the low percent finding contribution
	 * @return
	 */
	public float getLowPercentFindingContribution() {
		return _lowPercentFindingContribution;
	}

	/**
	 * Set low percent finding contribution.
	 * @param low
	 */
	public void setLowPercentFindingContribution(float low) {
		_lowPercentFindingContribution = low;
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
			trace.log( TraceLevel.DEBUG, "Advisor: Low percent finding contribution" +
				" = " + _lowPercentFindingContribution );
	}

	/**
	 * Get medium percent finding contribution
	 * @return
	 */
	public float getMediumPercentFindingContribution() {
		return _mediumPercentFindingContribution;
	}

	/**
	 * Set medium percent finding contribution.
	 * @param medium
	 */
	public void setMediumPercentFindingContribution(float medium) {
		_mediumPercentFindingContribution = medium;
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
			trace.log( TraceLevel.DEBUG, "Advisor: Medium percent finding contribution" +
				" = " + _mediumPercentFindingContribution );
	}

	/**
	 * Get high percent finding contribution
	 * @return
	 */
	public float getHighPercentFindingContribution() {
		return _highPercentFindingContribution;
	}

	/**
	 * Set high percent finding contribution.
	 * @param high
	 */
	public void setHighPercentFindingContribution(float high) {
		_highPercentFindingContribution = high;
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
			trace.log( TraceLevel.DEBUG, "Advisor: High percent finding contribution" +
				" = " + _highPercentFindingContribution );
	}

	/**
	 * Get percent contribution minimum
	 * @return
	 */
	public float getMinPercentContribution() {
		return _minPercentContribution;
	}

	/**
	 * Set percent contribution minimum.
	 * @param min
	 */
	public void setMinPercentContribution(float min) {
		_minPercentContribution = min;
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
			trace.log( TraceLevel.DEBUG, "Advisor: Min percent contribution"
				+ " = " + _minPercentContribution );
	}

	/**
	 * get the size of the smartune cache
	 * @return
	 */
	public int getSmartuneCacheSize()
	{
		return _maxCacheSizeMB;
	}

	/**
	 * set the size of the smartune cache
	 * @param size
	 * @return
	 */
	public int setSmartuneCacheSize(int size)
	{
		_maxCacheSizeMB	= size;
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
			trace.log( TraceLevel.DEBUG, "Advisor: Max Cache Size"
				+ " = " + _maxCacheSizeMB );
		return size;
	}
	 
	/**
	 * Get the current style of graph output.
	 * @return
	 */
	public String getGraphStyle() {
		return _graphStyle;
	}

	/**
	 * Set the style of graph output.
	 * @param style
	 * @return
	 */
	public String setGraphStyle(String style) {
		_graphStyle	= style;
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
			trace.log( TraceLevel.DEBUG, "Advisor: Graph Style"
				+ " = " + _graphStyle );
		return style;
	}
	
	/**
	 * Get whether the graph should be limited to a particular interaction depth.
	 * @return
	 */
	public boolean getLimitGraphToDepthEnabled() {
		return _limitGraphToDepthEnabled;
	}

	/**
	 * Set whether the graph should be limited to a particular interaction depth.
	 * @param enabled
	 * @return
	 */
	public boolean setLimitGraphToDepthEnabled(boolean enabled) {
		_limitGraphToDepthEnabled	= enabled;
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
			trace.log( TraceLevel.DEBUG, "Advisor: limitGraphToDepthEnabled"
				+ " = " + _limitGraphToDepthEnabled );
		return enabled;
	}

	public int getGraphViewPanIncrement() {
		return _graphViewPanIncrement;
	}
	
	public int setGraphViewPanIncrement(int w) {
		_graphViewPanIncrement	= w;
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
			trace.log( TraceLevel.DEBUG, "Advisor: _graphViewPanIncrement"
				+ " = " + _graphViewPanIncrement );
		return _graphViewPanIncrement;
	}

	public Collection setGraphViews(GraphView[] views) {
		// The list is rebuilt from the array, so later changes to the array do not affect it; a
		// null array throws NullPointerException.
		_graph_views	= new ArrayList();
		for (int i = 0; i < views.length; i++) {
			_graph_views.add(views[i]);
		}
		return _graph_views;
	}
	
	public Collection getGraphViews() {
		if (_graph_views == null)
			_graph_views = new ArrayList();
		return _graph_views;
	}
	
	public int getGraphViewSelectedIndex() {
		return _graph_view_selected_index;
	}
	
	public void setGraphViewSelectedIndex(int idx) {
		_graph_view_selected_index = idx;
	}
	
	/**
	 * Applies the sizes of the graph view at the selected index.
	 * Must be called after the views have been set.
	 */
	public void resetGraphViewToSelectedIndex() {
		ArrayList views = (ArrayList) this.getGraphViews();
		// An index outside the view list only logs a warning and leaves the current view sizes
		// unchanged.
		if ( ((_graph_view_selected_index < 0) || 
			 (_graph_view_selected_index > views.size()-1))) {
			trace.log(TraceLevel.WARNING, "resetGraphViewsToSelectedIndex cannot set graph "+
					"view to index " + _graph_view_selected_index + " or (_graph_view_selected_index > (views.size("+
					views.size()+")-1))="+
					(_graph_view_selected_index > views.size()-1));
		} else {
			GraphView sv = (GraphView) views.get(_graph_view_selected_index);
			
			trace.log(TraceLevel.DIAGNOSTIC, "resetGraphViewsToSelectedIndex Selected graph view [" + 
					_graph_view_selected_index + "]=" + sv.getGraphViewNameResource());
			this.setGraphFullViewWidth(sv.getGraphFullViewWidth());
			this.setGraphFullViewHeight(sv.getGraphFullViewHeight());
			this.setGraphFocusViewWidth(sv.getGraphFocusViewWidth());
			this.setGraphFocusViewHeight(sv.getGraphFocusViewHeight());
		}
	}
	
	/**
	 * Get the graph rules
	 */
	public Collection getGraphRules() {
		if (_graph_rules == null)
			_graph_rules = new ArrayList();
		return _graph_rules;
	}

	/**
	 * Get the graph's full view width
	 * @return
	 */
	public int getGraphFullViewWidth() {
		return _graphFullViewWidth;
	}
	
	/**
	 * set the graph's full view width
	 * @return
	 */
	public int setGraphFullViewWidth(int w) {
		_graphFullViewWidth	= w;
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
			trace.log( TraceLevel.DEBUG, "Advisor: _graphFullViewWidth"
				+ " = " + _graphFullViewWidth );
		return _graphFullViewWidth;
	}

	/**
	 * get the graph's full view height
	 * @return
	 */
	public int getGraphFullViewHeight() {
		return _graphFullViewHeight;
	}

	/**
	 * set the graph's full view height
	 * @return
	 */
	public int setGraphFullViewHeight(int h) {
		_graphFullViewHeight	= h;
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
			trace.log( TraceLevel.DEBUG, "Advisor: _graphFullViewHeight"
				+ " = " + _graphFullViewHeight );
		return _graphFullViewHeight;
	}

	/**
	 * get the graph's focus view width
	 * @return
	 */
	public int getGraphFocusViewWidth() {
		return _graphFocusViewWidth;
	}

	/**
	 * set the graph's focus view width
	 * @return
	 */
	public int setGraphFocusViewWidth(int w) {
		_graphFocusViewWidth	= w;
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
			trace.log( TraceLevel.DEBUG, "Advisor: _graphFocusViewWidth"
				+ " = " + _graphFocusViewWidth );
		return _graphFocusViewWidth;
	}

	/**
	 * get the graph's focus view height
	 * @return
	 */
	public int getGraphFocusViewHeight() {
		return _graphFocusViewHeight;
	}
	
	/**
	 * set the graph's focus view height
	 * @return
	 */
	public int setGraphFocusViewHeight(int h) {
		_graphFocusViewHeight	= h;
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
			trace.log( TraceLevel.DEBUG, "Advisor: _graphFocusViewHeight"
				+ " = " + _graphFocusViewHeight );
		return _graphFocusViewHeight;
	}

	/**
	 * Get the limit to depth of the interaction graph.
	 * @return
	 */
	public int getLimitGraphToDepth() {
		return _limitGraphToDepth;
	}

	/**
	 * Set the limit to depth of the interaction graph.
	 * @return
	 */
	public int setLimitGraphToDepth(int depth) {
		_limitGraphToDepth	= depth;
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
			trace.log( TraceLevel.DEBUG, "Advisor: limitGraphToDepth"
				+ " = " + _limitGraphToDepth );
		return depth;
	}

	/**
	 * Get whether the graph should be limited to a particular low percent interaction depth.
	 * @return
	 */
	public boolean getLowPercentLimitGraphToDepthEnabled() {
		return _lowPercentLimitGraphToDepthEnabled;
	}

	/**
	 * Set whether the graph should be limited to a particular low percent interaction depth.
	 * @param enabled
	 */
	public boolean setLowPercentLimitGraphToDepthEnabled(boolean enabled) {
		_lowPercentLimitGraphToDepthEnabled	= enabled;
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
			trace.log( TraceLevel.DEBUG, "Advisor: lowPercentLimitGraphToDepthEnabled"
				+ " = " + _lowPercentLimitGraphToDepthEnabled );
		return enabled;
	}

	/**
	 * Get low percent limit graph to depth, expressed as a percentage.
	 * @return
	 */
	public double getLowPercentLimitGraphToDepth() {
		return _lowPercentLimitGraphToDepth;
	}

	/**
	 * Set low percent limit graph to depth, expressed as a percentage.
	 * @param percentage
	 */
	public double setLowPercentLimitGraphToDepth(double percentage) {
		_lowPercentLimitGraphToDepth	= percentage;
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
			trace.log( TraceLevel.DEBUG, "Advisor: lowPercentLimitGraphToDepth"
				+ " = %" + _lowPercentLimitGraphToDepth );
		return percentage;
	}

	/**
	 * Get the number of pixels between cells in an interaction graph 
	 * @return
	 */
	public int getIntraCellSpacing() {
		return _intraCellSpacing;
	}

	/**
	 * Set the number of pixels between cells in the interaction graph
	 * @return
	 */
	public int setIntraCellSpacing(int pixels) {
		_intraCellSpacing	= pixels;
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
			trace.log( TraceLevel.DEBUG, "Advisor: intraCellSpacing"
				+ " = " + _intraCellSpacing );
		return _intraCellSpacing;
	}

	/**
	 * Get the number of pixels between the cells in an interaction graph
	 * across ranks
	 * @return
	 */
	public int getInterRankCellSpacing() {
		return _interRankCellSpacing;
	}

	/**
	 * Set the number of pixels between the cells in an interaction graph
	 * across ranks
	 * @return
	 */
	public int setInterRankCellSpacing(int pixels) {
		_interRankCellSpacing	= pixels;
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
			trace.log( TraceLevel.DEBUG, "Advisor: interRankCellSpacing"
				+ " = " + _interRankCellSpacing );
		return _interRankCellSpacing;
	}

	/**
	 * Get the number of pixels between hierarchies in an interaction graph 
	 * @return
	 */
	public int getInterHierarchySpacing() {
		return _interHierarchySpacing;
	}

	/**
	 * Set the number of pixels between hierarchies in the interaction graph
	 * @return
	 */
	public int setInterHierarchySpacing(int pixels) {
		_interHierarchySpacing	= pixels;
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
			trace.log( TraceLevel.DEBUG, "Advisor: interHierarchySpacing"
				+ " = " + _interHierarchySpacing );
		return _interHierarchySpacing;
	}

	/**
	 * Get the invocation name truncation length of an interaction graph 
	 * @return
	 */
	public int getInvocationNameTruncationLength() {
		return _invocationNameTruncationLength;
	}

	/**
	 * Set the invocation name truncation length of the interaction graph
	 * @return
	 */
	public int setInvocationNameTruncationLength(int pixels) {
		_invocationNameTruncationLength	= pixels;
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
			trace.log( TraceLevel.DEBUG, "Advisor: invocationNameTruncationLength"
				+ " = " + _invocationNameTruncationLength );
		return _invocationNameTruncationLength;
	}

	/**
	 * Get whether the original graph images will be saved.
	 * @return
	 */
	public boolean getGraphSaveOriginalImages() {
		return _graphSaveOriginalImages;
	}

	/**
	 * Set whether the original graph images will be saved.
	 * @param enabled
	 * @return
	 */
	public boolean setGraphSaveOriginalImages(boolean enabled) {
		_graphSaveOriginalImages	= enabled;
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
			trace.log( TraceLevel.DEBUG, "Advisor: graphSaveOriginalImages"
				+ " = " + _graphSaveOriginalImages );
		return enabled;
	}

	/**
	 * Get the high percent contribution as an absolute percentage of the
	 * graph.
	 * @return
	 */
	public double getHighPercentContribution() {
		return _highPercentContribution;
	}

	/**
	 * Set the high percent contribution as an absolute percentage of the
	 * graph.
	 * @param pct
	 * @return
	 */
	public double setHighPercentContribution(double pct) {
		_highPercentContribution	= pct;
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
			trace.log( TraceLevel.DEBUG, "Advisor: highPercentContribution"
				+ " = " + _highPercentContribution );
		return pct;
	}

	/**
	 * Get the medium percent contribution as an absolute percentage of the
	 * graph.
	 * @return
	 */
	public double getMediumPercentContribution() {
		return _mediumPercentContribution;
	}

	/**
	 * Set the medium percent contribution as an absolute percentage of the
	 * graph.
	 * @param pct
	 * @return
	 */
	public double setMediumPercentContribution(double pct) {
		_mediumPercentContribution	= pct;
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
			trace.log( TraceLevel.DEBUG, "Advisor: mediumPercentContribution"
				+ " = " + _mediumPercentContribution );
		return pct;
	}

	/**
	 * Get the low percent contribution as an absolute percentage of the
	 * graph.
	 * @return
	 */
	public double getLowPercentContribution() {
		return _lowPercentContribution;
	}

	/**
	 * Set the low percent contribution as an absolute percentage of the
	 * graph.
	 * @param pct
	 * @return
	 */
	public double setLowPercentContribution(double pct) {
		_lowPercentContribution	= pct;
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
			trace.log( TraceLevel.DEBUG, "Advisor: lowPercentContribution"
				+ " = " + _lowPercentContribution );
		return pct;
	}

	 /**
	 * Get the categories from the rules
	 * @return
	 */
	public Collection getCategories() {
		Collection categories = new ArrayList();
		Iterator rules = this.getRules().iterator();
		while (rules.hasNext()) {
			IRule rule = (IRule)rules.next();
			categories.add(rule.getCategory());
		}
		return categories;
	}

	public Collection getCategoriesWithVendors() {
		Collection categories = new ArrayList();
		Iterator rules = this.getRules().iterator();
		while (rules.hasNext()) {
			IRule rule = (IRule)rules.next();
			categories.add(rule.getCategoryWithVendor());
		}
		return categories;
	}

	/**
	 * Get the advisor rules for this configuration.
	 * 
	 * @return {IRule}
	 */
	public Collection getRules() {
		if (_rules == null)
			_rules = new ArrayList();
		return _rules;
	}
 
	/**
	 * Get the advisor rules for this configuration that match the specified rule.
	 * 
	 * @return {IRule} The matching rule instance.
	 * @throws ConfigurationException If the rule is not found.
	 */
	public IRule getRule(IRule rule) throws ConfigurationException {
		ArrayList list = (ArrayList)this.getRules();
		// Matching uses the rule's equals(); the stored instance is returned, which may differ
		// from the argument.
		if(false == list.contains(rule))
			throw new ConfigurationException( "Unknown rule: " + rule.getCategory() );
		return (IRule)list.get( list.indexOf(rule) );
	}
	
	/**
	 * Returns the rule with the given idx.
	 * 
	 * @return {IRule}
	 * @throws ConfigurationException If the index is not found.
	 */
	public IRule findRuleByIndex(int searchIdx) throws ConfigurationException {
		int idx = 0;
		Iterator iter = this.getRules().iterator();
		while (iter.hasNext()) {
			IRule rule = (IRule)iter.next();
			if (searchIdx == idx)
				return rule;
			idx++;
		}
		throw new ConfigurationException( "Unknown rule idx=" + searchIdx );
	}
	
	/**
	 * Returns the rule with the given name.
	 * 
	 * @return {IRule}
	 * @throws ConfigurationException If the name is not found.
	 */
	public IRule findRuleByName(String name) throws ConfigurationException {
		Iterator iter = this.getRules().iterator();
		while (iter.hasNext()) {
			IRule rule = (IRule)iter.next();
			// The name is compared case-insensitively with the fully qualified class name, and the
			// first match in list order wins.
			if (rule.getClass().getName().equalsIgnoreCase(name))
				return rule;
		}
		throw new ConfigurationException( "Unknown rule: " + name );
	}
	
	/**
	 * Returns the rule with the given category.
	 * 
	 * @return {IRule}
	 * @throws ConfigurationException If the category is not found.
	 */
	public IRule findRuleByCategory(String category) throws ConfigurationException {
		Iterator iter = this.getRules().iterator();
		while (iter.hasNext()) {
			IRule rule = (IRule)iter.next();
			if (rule.getCategory().equalsIgnoreCase(category))
				return rule;
		}
		throw new ConfigurationException( "Unknown rule: " + category );
	}
	
	/**
	 * Returns the rule with the given category and vendor.
	 * 
	 * @return {IRule}
	 * @throws ConfigurationException If the category is not found.
	 */
	public IRule findRuleByCategoryWithVendor(String vencat) throws ConfigurationException {
		Iterator iter = this.getRules().iterator();
		while (iter.hasNext()) {
			IRule rule = (IRule)iter.next();
			if (rule.getCategoryWithVendor().equalsIgnoreCase(vencat))
				return rule;
		}
		throw new ConfigurationException( "Unknown rule: " + vencat );
	}

	/**
	 * Get the common cause advice of the response time rule.
	 * @return
	 */
	public Advice getDefaultCommonCauseAdvice() throws ConfigurationException {

		IRule r = findRuleByName("com.sydalia.javaperf.advisor.rules.ResponseTimeRule");
		// findRuleByName throws rather than returning null, so the null branch is never taken; a
		// missing response time rule raises ConfigurationException.
		return r!=null? r.getCommonCauseAdvice() : null;
	}
	/**
	 * Enable or disable all the rules for this configuration.
	 */
	public void enableAllRules(boolean enabled) {

		Iterator iter = this.getRules().iterator();
		while (iter.hasNext()) {
			IRule rule = (IRule)iter.next();
			rule.setEnabled(enabled);
		}
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
			if (enabled)
				trace.log(TraceLevel.DEBUG, "Advisor: Enabled all rules.");
			else
				trace.log(TraceLevel.DEBUG, "Advisor: Disabled all rules.");					
		}
	}

	/**
	 * Add a new rule to the advisor configuration.
	 * 
	 * @param ruleClassName  The rule's class name.
	 * 
	 * @throws ClassNotFoundException If the rule class name is not found.
	 */
	public IRule addRule(String ruleClassName) throws ClassNotFoundException {

		return this.addRule( this.getRules(), ruleClassName);
	}

	/**
	 * Add a new rule to the given rule collection.
	 * 
	 * @param ruleClassName  The rule's class name.
	 * 
	 * @throws ClassNotFoundException If the rule class cannot be loaded or instantiated.
	 */
	public IRule addRule(Collection ruleList, String ruleClassName) throws ClassNotFoundException {

		IRule rule		= null;
		try {
			// Add the rule to the configurator.
			Class ruleClass = Class.forName(ruleClassName);
			Object ruleObject = ruleClass.newInstance();
			// An instantiated object that is not an IRule is silently ignored and null is returned
			// rather than an exception.
			if (ruleObject instanceof IRule) { 
				rule = (IRule)ruleObject;
				this.addRule(ruleList, rule);
			}
		} catch (Exception e) {
			// Every failure (missing class, no public no-arg constructor, exception in the
			// constructor) is reported as ClassNotFoundException, carrying the original message
			// only.
			throw new ClassNotFoundException( "Rule class not found '" + ruleClassName + "'. " + e.getMessage() );
		}
		return rule;
	}
	
	/**
	 * Add a rule to the advisor configuration.
	 * 
	 * @param rule  The rule.
	 */
	public void addRule(Collection ruleList, IRule rule) {
		
		// Set the configuration context.
		rule.setContext( new RuleContext(this.getMinPercentContribution()) );
				
		// Add the rule to the configurator.
		ruleList.add(rule);
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
			trace.log( TraceLevel.DEBUG, "Advisor: Added rule '" +
				rule.getClass().getName() + "'." );
	}
	
	/**
	 * Remove all the rules and graph views from the advisor configuration.
	 */
	public void removeAllRules() {
		// Lists are set to null rather than cleared, so a caller still holding a collection from
		// getRules() keeps the old rules; the getters create fresh empty lists on next use.
		_rules = null;
		_graph_rules = null;
		_graph_views = null;
	}

	/**
	 * Save the Smartune configuration and the graph configuration to their files.
	 */
	public void save() throws ConfigurationException {
		
		SmartuneConfiguration config = this.makeConfiguration();
		try {
			// The writer is never closed or flushed here, so whether the file is complete depends
			// on marshal flushing it.
			config.marshal(
				new OutputStreamWriter(
				new FileOutputStream(this.getConfigurationFileName()), "UTF-8"));
			if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
				trace.log( TraceLevel.DEBUG, "Advisor: Saved configuration file '" +
						this.getConfigurationFileName() + "'." );
		} catch (FileNotFoundException fnfe) {
			throw new ConfigurationException( "Configuration file not found '" +
					this.getConfigurationFileName() + "'." );
		} catch (Exception e) {
			throw new ConfigurationException( "Unable to load configuration file '" +
					this.getConfigurationFileName() + "': " + e.getMessage() );
		}
		// The call configuration is written first; if it fails, the exception stops the method and
		// the graph file is not written.
		config = this.makeGraphConfiguration();
		try {
			config.marshal(
				new OutputStreamWriter(
				new FileOutputStream(this.getGraphConfigurationFileName()), "UTF-8"));
			if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
				trace.log( TraceLevel.DEBUG, "Advisor: Saved configuration file '" +
						this.getGraphConfigurationFileName() + "'." );
		} catch (FileNotFoundException fnfe) {
			throw new ConfigurationException( "Configuration file not found '" +
					this.getGraphConfigurationFileName() + "'." );
		} catch (Exception e) {
			throw new ConfigurationException( "Unable to load configuration file '" +
					this.getGraphConfigurationFileName() + "': " + e.getMessage() );
		}
			
	}
	
	/**
	 * Make a configuration from this configurator.
	 * 
	 * @return The configuration.
	 */
	protected SmartuneConfiguration makeConfiguration() {

		this.writeLock();
		try {
			SmartuneConfiguration config = new SmartuneConfiguration();
			
			config.setHighPercentFindingContribution( this.getHighPercentFindingContribution() );
			config.setMediumPercentFindingContribution( this.getMediumPercentFindingContribution() );
			config.setLowPercentFindingContribution( this.getLowPercentFindingContribution() );
			// The minimum percent contribution is written from the low finding contribution, not
			// from getMinPercentContribution(), so after a save and reload the minimum equals the
			// low value.
			config.setMinPercentContribution( this.getLowPercentFindingContribution() );
			config.setMaxFileCacheSizeMb( this.getSmartuneCacheSize() );
			config.setRules( new Rules() );
			
			// Add the rule configurations.
			Collection rules = this.getRules();
			Iterator ruleIter = rules.iterator();
			while (ruleIter.hasNext()) {
				IRule rule = (IRule)ruleIter.next();
				this.unconfigureRule(rule, config);
			}
			return config;
		} 
		finally {
			this.writeUnlock();
		}
	}

	/**
	 * Make a graphical configuration from this configurator.
	 * 
	 * @return The configuration.
	 */
	protected SmartuneConfiguration makeGraphConfiguration() {

		this.writeLock();
		try {
			SmartuneConfiguration config = new SmartuneConfiguration();
			
			config.setGraphStyle( this.getGraphStyle() );
			// The graph percentages are held as double but stored as float, so precision beyond
			// float is lost on save.
			config.setHighPercentContribution( (float)this.getHighPercentContribution() );
			config.setMediumPercentContribution( (float) this.getMediumPercentContribution() );
			config.setLowPercentContribution( (float) this.getLowPercentContribution() );
			config.setLimitGraphToDepthEnabled( this.getLimitGraphToDepthEnabled() );
			config.setLimitGraphToDepth( this.getLimitGraphToDepth() );
			config.setLowPercentLimitGraphToDepthEnabled( this.getLowPercentLimitGraphToDepthEnabled());
			config.setLowPercentLimitGraphToDepth( (float) this.getLowPercentLimitGraphToDepth() );
			config.setIntraCellSpacing( this.getIntraCellSpacing() );
			config.setInterRankCellSpacing( this.getInterRankCellSpacing() );
			config.setInterHierarchySpacing( this.getInterHierarchySpacing() );
			config.setInvocationNameTruncationLength( this.getInvocationNameTruncationLength() );

			config.setGraphSaveOriginalImages( this.getGraphSaveOriginalImages() );

			config.setGraphViewPanIncrement( this.getGraphViewPanIncrement() );
			GraphViews graphViews = new GraphViews();
			graphViews.setGraphViewSelectedIndex(this.getGraphViewSelectedIndex());
			Collection graphViewList = this.getGraphViews();
			Iterator graphIter = graphViewList.iterator();
			while (graphIter.hasNext()) {
				GraphView oldview = (GraphView)graphIter.next();
				GraphView newview = new GraphView();
				newview.setGraphViewNameResource(oldview.getGraphViewNameResource()); 
				newview.setGraphFullViewWidth(oldview.getGraphFullViewWidth()); 
				newview.setGraphFullViewHeight(oldview.getGraphFullViewHeight()); 
				newview.setGraphFocusViewWidth(oldview.getGraphFocusViewWidth()); 
				newview.setGraphFocusViewHeight(oldview.getGraphFocusViewHeight()); 
				trace.log(TraceLevel.DIAGNOSTIC, "makeGraphConfiguration saving graph view name="+oldview.getGraphViewNameResource() +
						" focusw="+oldview.getGraphFocusViewWidth() + " focush="+oldview.getGraphFocusViewHeight());
				
				graphViews.addGraphView(newview);
			}
			config.setGraphViews(graphViews);

			config.setRules( new Rules() );
			
			// Add the rule configurations.
			Collection rules = this.getGraphRules();
			Iterator ruleIter = rules.iterator();
			while (ruleIter.hasNext()) {
				IRule rule = (IRule)ruleIter.next();
				this.unconfigureRule(rule, config);
			}
			return config;
		} 
		finally {
			this.writeUnlock();
		}
	}
	
	/**
	 * Unconfigure a rule in to the configuration.
	 * 
	 * @param rule  The rule to unconfigure.
	 * @param config The configuration object to unconfigure the rule in to.
	 */
	protected void unconfigureRule(IRule rule, SmartuneConfiguration config) {

		Rule newRule = new Rule();
		newRule.setClassName( rule.getClass().getName() );
		newRule.setVendor( rule.getVendor() );
		newRule.setView( rule.getView() );
		
		boolean enabled	= rule.getEnabled();
		if (enabled == true)
			newRule.setEnabled("true");
		else
			newRule.setEnabled("false");

		enabled	= rule.getGenericcategory();
		if (enabled == true)
			newRule.setGenericcategory("true");
		else
			newRule.setGenericcategory("false");

		enabled	= rule.getUseworktime();
		if (enabled == true)
			newRule.setUseworktime("true");
		else
			newRule.setUseworktime("false");

		Category category = new Category();
		Resource resource = new Resource();
		resource.addData( rule.getCategory() );
		category.setResource(resource);
		newRule.setCategory(category);

		RuleData grd = rule.getRuleData();
		if (grd != null)
			newRule.setRuleData(grd);
		
		Advice commonCauseAdvice = rule.getCommonCauseAdvice();
		if (commonCauseAdvice != null) {
			Resource descriptionResource = new Resource();
			descriptionResource.addData( commonCauseAdvice.getDescription() );
			CommonCauseDescription commonDesc = new CommonCauseDescription();
			commonDesc.setResource(descriptionResource);
			newRule.setCommonCauseDescription(commonDesc);
			
			Resource adviceResource = new Resource();
			adviceResource.addData( commonCauseAdvice.getAdvice() );
			CommonCauseAdvice commonAdvice = new CommonCauseAdvice();
			commonAdvice.setResource(adviceResource);
			newRule.setCommonCauseAdvice(commonAdvice);
		}
		
		Advice responseTimeAdvice = rule.getResponseTimeAdvice();
		if (responseTimeAdvice != null) {
			Resource descriptionResource = new Resource();
			descriptionResource.addData( responseTimeAdvice.getDescription() );
			ResponseTimeDescription rtDesc = new ResponseTimeDescription();
			rtDesc.setResource(descriptionResource);
			newRule.setResponseTimeDescription(rtDesc);
			
			Resource adviceResource = new Resource();
			adviceResource.addData( responseTimeAdvice.getAdvice() );
			ResponseTimeAdvice rtAdvice = new ResponseTimeAdvice();
			rtAdvice.setResource(adviceResource);
			newRule.setResponseTimeAdvice(rtAdvice);
		}
		
		Advice roundTripsAdvice = rule.getRoundTripsAdvice();
		if (roundTripsAdvice != null) {
			Resource descriptionResource = new Resource();
			descriptionResource.addData( roundTripsAdvice.getDescription() );
			RoundTripsDescription rtDesc = new RoundTripsDescription();
			rtDesc.setResource(descriptionResource);
			newRule.setRoundTripsDescription(rtDesc);
			
			Resource adviceResource = new Resource();
			adviceResource.addData( roundTripsAdvice.getAdvice() );
			RoundTripsAdvice rtAdvice = new RoundTripsAdvice();
			rtAdvice.setResource(adviceResource);
			newRule.setRoundTripsAdvice(rtAdvice);
		}
		
		config.getRules().addRule(newRule);
	}

	/** Get the graph configuration file name */
	public String getGraphConfigurationFileName() {
		String fileName = BootstrapProperties.getInstance().getProperty("advisor.graph.config");
		
		// An empty or unset advisor.graph.config property falls back to the default file under
		// indepth.j2ee.home, or the current directory when that is unset.
		if ((fileName == null) || (fileName.equals("")))
			fileName = this.getGraphDefaultConfigurationFileName();
		return fileName;
	}

	/**
	 * Get the default graph configuration file name.
	 * @return The default graph configuration file name.
	 */
	public String getGraphDefaultConfigurationFileName() {
		return BootstrapProperties.getInstance().getProperty("indepth.j2ee.home", ".") + 
			File.separator + "config" + File.separator + "SmartuneCallGraphConfiguration.xml";
	}

	/** Get the configuration file name */
	public String getConfigurationFileName() {
		String fileName = BootstrapProperties.getInstance().getProperty("advisor.config");
		// An empty or unset advisor.config property falls back to the default file under the web
		// application path.
		if ((fileName == null) || (fileName.equals("")))
			fileName = this.getDefaultConfigurationFileName();
		return fileName;
	}

	/**
	 * Get the default configuration file name, used when "advisor.config"
	 * is not set in the bootstrap properties.
	 * @return
	 */
	protected String getDefaultConfigurationFileName  () {
		return UIConsts.I3_WEB_APP_J2EE_PATH + 
		File.separator + "config" + File.separator + "SmartuneConfiguration.xml";
	}
	
	/**
	 * Set the configuration to use with this configurator
	 * @param config
	 */
	protected void setConfiguration(SmartuneConfiguration config) {
		setConfiguration(config, null);
	}
	
	/**
	 * Set the configuration and the graph configuration to use with this configurator
	 * @param config
	 */
	protected void setConfiguration(SmartuneConfiguration config, SmartuneConfiguration graph_config) {
		
		_config			= config;
		_graph_config	= graph_config;
		
		this.setLowPercentFindingContribution(config.getLowPercentFindingContribution());
		this.setMediumPercentFindingContribution(config.getMediumPercentFindingContribution());
		this.setHighPercentFindingContribution(config.getHighPercentFindingContribution());
		this.setMinPercentContribution(config.getMinPercentContribution());
		this.setSmartuneCacheSize(config.getMaxFileCacheSizeMb());
		
		// Apply the rule configurations.
		Rules rules = config.getRules();
		Enumeration ruleIter = rules.enumerateRule();
		while (ruleIter.hasMoreElements()) {
			Rule rule = (Rule)ruleIter.nextElement();
			this.configureRule(this.getRules(), rule, config);
		}

		// Graph settings, graph views and graph rules are only applied when a graph configuration
		// is given; reload(config) passes null, so those fields keep their previous values while
		// the graph rule and view lists have already been cleared.
		if (_graph_config != null) {
			
			this.setGraphStyle( _graph_config.getGraphStyle() );
			this.setHighPercentContribution( _graph_config.getHighPercentContribution());
			this.setMediumPercentContribution( _graph_config.getMediumPercentContribution());
			this.setLowPercentContribution( _graph_config.getLowPercentContribution());
			this.setLimitGraphToDepthEnabled( _graph_config.getLimitGraphToDepthEnabled());
			this.setLimitGraphToDepth( _graph_config.getLimitGraphToDepth());
			this.setLowPercentLimitGraphToDepthEnabled( _graph_config.getLowPercentLimitGraphToDepthEnabled());
			this.setLowPercentLimitGraphToDepth( _graph_config.getLowPercentLimitGraphToDepth());
			this.setIntraCellSpacing( _graph_config.getIntraCellSpacing());
			this.setInterRankCellSpacing( _graph_config.getInterRankCellSpacing());
			this.setInterHierarchySpacing( _graph_config.getInterHierarchySpacing());
			this.setInvocationNameTruncationLength( _graph_config.getInvocationNameTruncationLength());
			// The selected index read from the graph file is used unchecked as an array index
			// below; a value outside the view array throws ArrayIndexOutOfBoundsException and
			// leaves the remaining graph settings and graph rules unapplied.
			int viewIdx = _graph_config.getGraphViews().getGraphViewSelectedIndex();
			this.setGraphViewSelectedIndex(viewIdx);
			GraphView[] views = _graph_config.getGraphViews().getGraphView();
			this.setGraphViews(views);
			trace.log(TraceLevel.DIAGNOSTIC, "setConfiguration Selected graph view [" + 
					viewIdx + "]=" + views[viewIdx].getGraphViewNameResource());
			this.setGraphFullViewWidth(views[viewIdx].getGraphFullViewWidth());
			this.setGraphFullViewHeight(views[viewIdx].getGraphFullViewHeight());
			this.setGraphFocusViewWidth(views[viewIdx].getGraphFocusViewWidth());
			this.setGraphFocusViewHeight(views[viewIdx].getGraphFocusViewHeight());
			this.setGraphSaveOriginalImages( _graph_config.getGraphSaveOriginalImages());
			this.setGraphViewPanIncrement( _graph_config.getGraphViewPanIncrement());
			
			// Apply the rule configurations.
			rules = _graph_config.getRules();
			ruleIter = rules.enumerateRule();
			while (ruleIter.hasMoreElements()) {
				Rule rule = (Rule)ruleIter.nextElement();
				this.configureRule(this.getGraphRules(), rule, graph_config);
			}
		}
	}
	
	/**
	 * Configure the rule in to the advisor configuration.
	 * 
	 * @param rule  The rule to configure.
	 * @param config The configuration object to configure in to the system.
	 */
	protected void configureRule(Collection ruleList, Rule rule, SmartuneConfiguration config) {
		
		try {
			
			// A rule whose class cannot be loaded or instantiated is logged and skipped, so the
			// rest of the file still loads; if the class loads but does not implement IRule,
			// addRule returns null and the setters below throw a NullPointerException that is not
			// caught here.
			IRule newRule = addRule(ruleList, rule.getClassName().trim());

			RuleData grd = rule.getRuleData();
			 
			String view = rule.getView();
			if (view == null)
				view	= new String ("");
			else
				view 	= view.trim();
			newRule.setView( view );

			String classname = rule.getClassName();
			if (classname == null)
				classname = new String ("");
			else
				classname 	= classname.trim();
			newRule.setClassName( classname );

			if (grd != null)
				newRule.setRuleData(grd);

			String enabled	= rule.getEnabled();
			// An enabled attribute that is present but not "true" disables the rule; when "true"
			// the rule keeps whatever enabled state its own constructor set. A missing attribute
			// always enables it.
			if (enabled != null) {
				if (false == StringUtilities.lower(enabled.trim()).equals("true"))
					newRule.setEnabled(false);
			} else {
				newRule.setEnabled(true);
			}
			
			// Unlike enabled, a missing generic-category or work-time attribute defaults to false.
			String isGeneric	= rule.getGenericcategory();
			if (isGeneric != null) {
				isGeneric = isGeneric.trim();
				if ( StringUtilities.lower( isGeneric ).equals("true"))
					newRule.setGenericcategory(true);
				else
					newRule.setGenericcategory(false);
			} else {
				newRule.setGenericcategory(false);
			}

			String isWorkTime	= rule.getUseworktime();
			if (isWorkTime != null) {
				isWorkTime = isWorkTime.trim();
				if ( StringUtilities.lower( isWorkTime ).equals("true"))
					newRule.setUseworktime(true);
				else
					newRule.setUseworktime(false);
			} else {
				newRule.setUseworktime(false);
			}
			
			String vendor = rule.getVendor();
			if (vendor == null)
				vendor = new String ("");
			else
				vendor = vendor.trim();
			newRule.setVendor (vendor);
			
			 
			if (rule.getCategory() != null) {
				newRule.setCategory( getResource(rule.getCategory().getResource()) );
			}
			// Only the description element is tested; if a rule has a description but no matching
			// advice element, getCommonCauseAdvice() returns null and the resource lookup throws a
			// NullPointerException. The same holds for the two pairs below.
			if (rule.getCommonCauseDescription() != null) {
				newRule.setCommonCauseAdvice( new Advice(
						getResource(rule.getCommonCauseDescription().getResource()),
						getResource(rule.getCommonCauseAdvice().getResource())) );
			}
			if (rule.getResponseTimeDescription() != null) {
				newRule.setResponseTimeAdvice( new Advice(
						getResource(rule.getResponseTimeDescription().getResource()),
						getResource(rule.getResponseTimeAdvice().getResource())) );
			}
			if (rule.getRoundTripsDescription() != null) {
				newRule.setRoundTripsAdvice( new Advice(
						getResource(rule.getRoundTripsDescription().getResource()),
						getResource(rule.getRoundTripsAdvice().getResource())) );
			}
		} catch (ClassNotFoundException cnfe) {
			// Unable to configure the rule.
			Trace.getInstance(this.getClass()).log(TraceLevel.WARNING, this, "Advisor: " + cnfe.getMessage());
		}
	}
	
	/**
	 * Read the system configuration file.
	 * @return The read configuration file.
	 * @throws ConfigurationException If an error occurred reading the configuration file.
	 */
	protected SmartuneConfiguration readConfiguration() throws ConfigurationException {
		return this.readConfiguration( this.getConfigurationFileName() );
	}

	/**
	 * Read the passed configuration file.
	 * @return The read configuration file.
	 * @throws ConfigurationException If an error occurred reading the configuration file.
	 */
	protected SmartuneConfiguration readConfiguration(String configFile) throws ConfigurationException {

		SmartuneConfiguration config = null;
		try {
			config = SmartuneConfiguration.unmarshal( 
					new InputStreamReader( new FileInputStream(configFile), "UTF-8") );
			if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
				trace.log(TraceLevel.DEBUG, "Advisor: Applying configuration file '" +
						configFile + "'." );
			return config;
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
			throw new ConfigurationException( "Configuration file not found '" +
					configFile + "'." );
		} catch (Exception e) {
			e.printStackTrace();
			throw new ConfigurationException( "Unable to load configuration file '" +
					configFile + "': " + e.getMessage() );
		}
	}

	/**
	 * Computed once when the class is loaded; if indepth.j2ee.home is unset, the path starts with
	 * the text "null".
	 */
	private static final String rsrcPath = 
		com.sydalia.javaperf.bootstrap.BootstrapProperties.getInstance().getProperty("indepth.j2ee.home") +
		File.separator + "jakarta-tomcat" + File.separator + "webapps" + File.separator +
		"indepthj2ee" + File.separator + "xml";

	/**
	 * Bundles are cached per file path for the life of the class and never evicted, so edits to a
	 * properties file are not seen until restart. The map is a plain HashMap shared by all
	 * instances with no locking of its own.
	 */
	private static HashMap resourceBundles	= new HashMap();

	/**
	 * Get the text for the given resource.
	 * 
	 * @param r  The Resource object whose text to get.
	 */
	protected String getResource(Resource r) {

		// Each data entry is resolved on its own and joined with newlines; an entry that is not
		// found contributes its own trimmed id. No data entries give an empty string.
		StringBuffer rsrc = new StringBuffer("");
		String[] dataList = r.getData();
		for (int i = 0; i < dataList.length; i++) {
			String rsrcId = dataList[i];
			if (i > 0)
				rsrc.append("\n");
			rsrc.append( getResourceWithDefault(rsrcId) );
		}
		return rsrc.toString();
	}

	/**
	 * Retrieve a resource for a given ID. The caller does not have to concern 
	 * itself if the resource exists in the resource file or if the file is at all existent.
	 * If the resource cannot be retrieved, returns the trimmed ID.
	 * 
	 * @param rsrcId  The resource ID.
	 * @return The resource for the locale's language. If not found, the trimmed resource id.
	 */
	public String getResourceWithDefault(String rsrcId) {

		return getResourceWithDefault(rsrcId, "smartune", rsrcPath, "pcbrowser",
				_locale.getLanguage());
	}
	
	/**
	 * Retrieve a resource for a given ID. The caller does not have to concern 
	 * itself if the resource exists in the resource file or if the file is at all existent.
	 * If the resource cannot be retrieved, returns the trimmed ID.
	 * 
	 * @param id  The resource ID.
	 * @return The resource.
	 */
	public static String getResourceWithDefault(String id,
			String bundleName, String xmlPath, String category, String language) {

		// A null id throws NullPointerException here, before the try block, so it is not turned
		// into the default.
		String trimmedId = id.trim();

		String result = null;
		ResourceBundle bundle = null;

		// The file path is xmlPath/category/language/bundleName.properties, e.g. a language of
		// "en" gives <rsrcPath>/pcbrowser/en/smartune.properties. Only the language part of the
		// locale is used, with no country fallback.
		String resource = xmlPath + "/" + category + "/" + language + "/"
		+ bundleName + ".properties";
		try {	
			bundle = (ResourceBundle) resourceBundles.get(resource);
			if (null == bundle) {
				bundle = new PropertyResourceBundle(new FileInputStream(
					resource));
				resourceBundles.put(resource, bundle);
			}
			result = bundle.getString(trimmedId);
		} catch (Exception e) {
			trace.log(TraceLevel.DIAGNOSTIC,
					"getResourceWithDefault(" + id + "," + bundleName + "," + xmlPath +
					"," + category + "," + language + "): " + e.getMessage());
		}

		// Falling back to the trimmed id means a missing translation shows the resource key itself
		// rather than failing.
		if (null == result) {
			result = trimmedId;
		}

		return result;
	}
}
