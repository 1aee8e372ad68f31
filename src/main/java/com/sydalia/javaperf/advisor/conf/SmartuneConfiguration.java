package com.sydalia.javaperf.advisor.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class SmartuneConfiguration.
 */
public class SmartuneConfiguration implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * when a contributor is included in a grouping the percentage
	 * contribution is compared aginst this value. If it is less the
	 * contribution is considered to be small
	 */
	private float _lowPercentFindingContribution = 1.0f;

	/**
	 * keeps track of state for field: _lowPercentFindingContribution
	 */
	private boolean _has_lowPercentFindingContribution;

	/**
	 * when a contributor is included in a grouping the percentage
	 * contribution is compared against this value. If it is more the
	 * contribution is considered to be medium
	 */
	private float _mediumPercentFindingContribution = 7.5f;

	/**
	 * keeps track of state for field:
	 * _mediumPercentFindingContribution
	 */
	private boolean _has_mediumPercentFindingContribution;

	/**
	 * when a contributor is included in a grouping the percentage
	 * contribution is compared against this value. If it is more the
	 * contribution is considered to be high
	 */
	private float _highPercentFindingContribution = 15.0f;

	/**
	 * keeps track of state for field: _highPercentFindingContribution
	 */
	private boolean _has_highPercentFindingContribution;

	/**
	 * minimum percentage of total delay time for an invocation to make
	 * it into the graph
	 */
	private float _minPercentContribution = 3.0f;

	/**
	 * keeps track of state for field: _minPercentContribution
	 */
	private boolean _has_minPercentContribution;

	/**
	 * maximum number of megabytes that SmarTune is allowed to keep in its cache
	 * directory
	 */
	private int _maxFileCacheSizeMb = 10;

	/**
	 * keeps track of state for field: _maxFileCacheSizeMb
	 */
	private boolean _has_maxFileCacheSizeMb;

	/**
	 * the image format for the graphs, can be svg as well as png
	 */
	private String _graphStyle = "png";

	/**
	 * flag indicating if graphs should be cincated to the specified
	 * depth
	 */
	private boolean _limitGraphToDepthEnabled = true;

	/**
	 * keeps track of state for field: _limitGraphToDepthEnabled
	 */
	private boolean _has_limitGraphToDepthEnabled;

	/**
	 * if graphs should be cincated to a specified depth then the
	 * actual depth is set here
	 */
	private int _limitGraphToDepth = 3;

	/**
	 * keeps track of state for field: _limitGraphToDepth
	 */
	private boolean _has_limitGraphToDepth;

	/**
	 * should low percent contribution graph nodes have some or all of
	 * their children tidied up?
	 */
	private boolean _lowPercentLimitGraphToDepthEnabled = true;

	/**
	 * keeps track of state for field:
	 * _lowPercentLimitGraphToDepthEnabled
	 */
	private boolean _has_lowPercentLimitGraphToDepthEnabled;

	/**
	 * @see lowPercentLimitGraphToDepthEnabled
	 */
	private float _lowPercentLimitGraphToDepth = 0.5f;

	/**
	 * keeps track of state for field: _lowPercentLimitGraphToDepth
	 */
	private boolean _has_lowPercentLimitGraphToDepth;

	/**
	 * graph dot object root nodes greater considered to be high
	 * percentage contributing reflected in colour of node
	 */
	private float _highPercentContribution = 15.0f;

	/**
	 * keeps track of state for field: _highPercentContribution
	 */
	private boolean _has_highPercentContribution;

	/**
	 * graph dot object root nodes greater than this are considered to
	 * be medium percentage contributing reflected in colour of node
	 */
	private float _mediumPercentContribution = 7.5f;

	/**
	 * keeps track of state for field: _mediumPercentContribution
	 */
	private boolean _has_mediumPercentContribution;

	/**
	 * graph dot object root nodes greater than this are considered to
	 * be low percentage contributing reflected in colour of node
	 */
	private float _lowPercentContribution = 1.0f;

	/**
	 * keeps track of state for field: _lowPercentContribution
	 */
	private boolean _has_lowPercentContribution;

	/**
	 * inter rank cell spacing in dot output
	 */
	private int _interRankCellSpacing = 400;

	/**
	 * keeps track of state for field: _interRankCellSpacing
	 */
	private boolean _has_interRankCellSpacing;

	/**
	 * intra cell spacing, dot output
	 */
	private int _intraCellSpacing = 50;

	/**
	 * keeps track of state for field: _intraCellSpacing
	 */
	private boolean _has_intraCellSpacing;

	/**
	 * SmarTune use X and Y values to exclude overlapping grouped
	 * siblings. This controls horizontal separation
	 */
	private int _interHierarchySpacing = 400;

	/**
	 * keeps track of state for field: _interHierarchySpacing
	 */
	private boolean _has_interHierarchySpacing;

	/**
	 * length beyond which invocation names are truncated
	 */
	private int _invocationNameTruncationLength = 50;

	/**
	 * keeps track of state for field:
	 * _invocationNameTruncationLength
	 */
	private boolean _has_invocationNameTruncationLength;

	/**
	 * Keep copy of original graph images as well as html imagemap
	 * files
	 */
	private boolean _graphSaveOriginalImages = true;

	/**
	 * keeps track of state for field: _graphSaveOriginalImages
	 */
	private boolean _has_graphSaveOriginalImages;

	/**
	 * This is null until setGraphViews is called or the XML supplies the element, so callers of
	 * getGraphViews must allow for null.
	 */
	private GraphViews _graphViews;

	/**
	 * graph view mouse over pan amount to maximize likelihood of seeing
	 * adjacent graph components on view
	 */
	private int _graphViewPanIncrement = 35;

	/**
	 * keeps track of state for field: _graphViewPanIncrement
	 */
	private boolean _has_graphViewPanIncrement;

	/**
	 * Like _graphViews, this stays null until set or unmarshalled. getRules returns null in that
	 * case.
	 */
	private Rules _rules;

	/**
	 * This is null until the first addPropertyChangeListener call. Every notification path checks
	 * for null before using it.
	 */
	private PropertyChangeSupport propertyChangeSupport;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public SmartuneConfiguration() {
		// This repeats the field initializer through the setter. No listener can exist yet during
		// construction, so notifyPropertyChangeListeners returns without firing. graphStyle has no
		// _has_ flag, so nothing records whether it was set.
		setGraphStyle("png");
	} //-- com.sydalia.javaperf.advisor.conf.SmartuneConfiguration()

	// -----------/
	// - Methods -/
	// -----------/

	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		// The support object is created on first registration, so instances that never get
		// listeners carry no PropertyChangeSupport. This lazy check is unsynchronized; two threads
		// adding the first listener at once could each create a support object, and one of them
		// would be lost.
		if (propertyChangeSupport == null)
			propertyChangeSupport = new PropertyChangeSupport(this);
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	/**
	 * This and the other delete methods only clear the _has_ flag; the field keeps its last value.
	 * After a delete, the getter still returns whatever was last set, not the declared default.
	 * The event reports the retained value as old and null as new. Because the new value is null,
	 * the event always fires, unlike a setter repeating the same value.
	 */
	public void deleteGraphSaveOriginalImages() {
		// Clearing the flag comes before the notification, so a listener that calls
		// hasGraphSaveOriginalImages() during the event already sees false.
		this._has_graphSaveOriginalImages = false;
		notifyPropertyChangeListeners(
			"graphSaveOriginalImages",
			(_graphSaveOriginalImages ? Boolean.TRUE : Boolean.FALSE),
			null);
	} //-- void deleteGraphSaveOriginalImages() 

	/**
	 * The value 35 or the last value set remains readable after this call. Only the explicit-set
	 * marker is cleared.
	 */
	public void deleteGraphViewPanIncrement() {
		this._has_graphViewPanIncrement = false;
		notifyPropertyChangeListeners(
			"graphViewPanIncrement",
			new Integer(_graphViewPanIncrement),
			null);
	} //-- void deleteGraphViewPanIncrement() 

	/**
	 * As with every delete method, _highPercentContribution keeps its value. Only
	 * hasHighPercentContribution changes.
	 */
	public void deleteHighPercentContribution() {
		this._has_highPercentContribution = false;
		notifyPropertyChangeListeners(
			"highPercentContribution",
			new Float(_highPercentContribution),
			null);
	} //-- void deleteHighPercentContribution() 

	public void deleteHighPercentFindingContribution() {
		this._has_highPercentFindingContribution = false;
		notifyPropertyChangeListeners(
			"highPercentFindingContribution",
			new Float(_highPercentFindingContribution),
			null);
	} //-- void deleteHighPercentFindingContribution() 

	public void deleteInterHierarchySpacing() {
		this._has_interHierarchySpacing = false;
		notifyPropertyChangeListeners(
			"interHierarchySpacing",
			new Integer(_interHierarchySpacing),
			null);
	} //-- void deleteInterHierarchySpacing() 

	public void deleteInterRankCellSpacing() {
		this._has_interRankCellSpacing = false;
		notifyPropertyChangeListeners(
			"interRankCellSpacing",
			new Integer(_interRankCellSpacing),
			null);
	} //-- void deleteInterRankCellSpacing() 

	public void deleteIntraCellSpacing() {
		this._has_intraCellSpacing = false;
		notifyPropertyChangeListeners(
			"intraCellSpacing",
			new Integer(_intraCellSpacing),
			null);
	} //-- void deleteIntraCellSpacing() 

	public void deleteInvocationNameTruncationLength() {
		this._has_invocationNameTruncationLength = false;
		notifyPropertyChangeListeners(
			"invocationNameTruncationLength",
			new Integer(_invocationNameTruncationLength),
			null);
	} //-- void deleteInvocationNameTruncationLength() 

	public void deleteLimitGraphToDepth() {
		this._has_limitGraphToDepth = false;
		notifyPropertyChangeListeners(
			"limitGraphToDepth",
			new Integer(_limitGraphToDepth),
			null);
	} //-- void deleteLimitGraphToDepth() 

	public void deleteLimitGraphToDepthEnabled() {
		this._has_limitGraphToDepthEnabled = false;
		notifyPropertyChangeListeners(
			"limitGraphToDepthEnabled",
			(_limitGraphToDepthEnabled ? Boolean.TRUE : Boolean.FALSE),
			null);
	} //-- void deleteLimitGraphToDepthEnabled() 

	public void deleteLowPercentContribution() {
		this._has_lowPercentContribution = false;
		notifyPropertyChangeListeners(
			"lowPercentContribution",
			new Float(_lowPercentContribution),
			null);
	} //-- void deleteLowPercentContribution() 

	public void deleteLowPercentFindingContribution() {
		this._has_lowPercentFindingContribution = false;
		notifyPropertyChangeListeners(
			"lowPercentFindingContribution",
			new Float(_lowPercentFindingContribution),
			null);
	} //-- void deleteLowPercentFindingContribution() 

	public void deleteLowPercentLimitGraphToDepth() {
		this._has_lowPercentLimitGraphToDepth = false;
		notifyPropertyChangeListeners(
			"lowPercentLimitGraphToDepth",
			new Float(_lowPercentLimitGraphToDepth),
			null);
	} //-- void deleteLowPercentLimitGraphToDepth() 

	public void deleteLowPercentLimitGraphToDepthEnabled() {
		this._has_lowPercentLimitGraphToDepthEnabled = false;
		notifyPropertyChangeListeners(
			"lowPercentLimitGraphToDepthEnabled",
			(_lowPercentLimitGraphToDepthEnabled
				? Boolean.TRUE
				: Boolean.FALSE),
			null);
	} //-- void deleteLowPercentLimitGraphToDepthEnabled() 

	public void deleteMaxFileCacheSizeMb() {
		this._has_maxFileCacheSizeMb = false;
		notifyPropertyChangeListeners(
			"maxFileCacheSizeMb",
			new Integer(_maxFileCacheSizeMb),
			null);
	} //-- void deleteMaxFileCacheSizeMb() 

	public void deleteMediumPercentContribution() {
		this._has_mediumPercentContribution = false;
		notifyPropertyChangeListeners(
			"mediumPercentContribution",
			new Float(_mediumPercentContribution),
			null);
	} //-- void deleteMediumPercentContribution() 

	public void deleteMediumPercentFindingContribution() {
		this._has_mediumPercentFindingContribution = false;
		notifyPropertyChangeListeners(
			"mediumPercentFindingContribution",
			new Float(_mediumPercentFindingContribution),
			null);
	} //-- void deleteMediumPercentFindingContribution() 

	public void deleteMinPercentContribution() {
		this._has_minPercentContribution = false;
		notifyPropertyChangeListeners(
			"minPercentContribution",
			new Float(_minPercentContribution),
			null);
	} //-- void deleteMinPercentContribution() 

	/**
	 * Returns the value of field 'graphSaveOriginalImages'. The field
	 * 'graphSaveOriginalImages' has the following description: Keep copy of
	 * original graph images as well as html imagemap files
	 * 
	 * @return the value of field 'graphSaveOriginalImages'.
	 */
	public boolean getGraphSaveOriginalImages() {
		// This returns the stored value whether or not hasGraphSaveOriginalImages is true.
		return this._graphSaveOriginalImages;
	} //-- boolean getGraphSaveOriginalImages() 

	/**
	 * Returns the value of field 'graphStyle'. The field 'graphStyle'
	 * has the following description: the image format for the graphs, can be
	 * svg as well as png
	 * 
	 * @return the value of field 'graphStyle'.
	 */
	public String getGraphStyle() {
		return this._graphStyle;
	} //-- java.lang.String getGraphStyle() 

	/**
	 * Returns the value of field 'graphViewPanIncrement'. The field
	 * 'graphViewPanIncrement' has the following description: graph view
	 * mouse over pan amount to maximize likelihood of seeing adjacent graph
	 * components on view
	 * 
	 * @return the value of field 'graphViewPanIncrement'.
	 */
	public int getGraphViewPanIncrement() {
		return this._graphViewPanIncrement;
	} //-- int getGraphViewPanIncrement() 

	/**
	 * Returns the value of field 'graphViews'.
	 * 
	 * @return the value of field 'graphViews'.
	 */
	public GraphViews getGraphViews() {
		return this._graphViews;
	} //-- com.sydalia.javaperf.advisor.conf.GraphViews getGraphViews()

	/**
	 * Returns the value of field 'highPercentContribution'. The field
	 * 'highPercentContribution' has the following description: graph dot
	 * object root nodes greater considered to be high percentage
	 * contributing reflected in colour of node
	 * 
	 * @return the value of field 'highPercentContribution'.
	 */
	public float getHighPercentContribution() {
		return this._highPercentContribution;
	} //-- float getHighPercentContribution() 

	/**
	 * Returns the value of field 'highPercentFindingContribution'. The
	 * field 'highPercentFindingContribution' has the following
	 * description: when a contributor is included in a grouping the
	 * percentage contribution is compared against this value. If it is more
	 * the contribution is considered to be high
	 * 
	 * @return the value of field 'highPercentFindingContribution'.
	 */
	public float getHighPercentFindingContribution() {
		return this._highPercentFindingContribution;
	} //-- float getHighPercentFindingContribution() 

	/**
	 * Returns the value of field 'interHierarchySpacing'. The field
	 * 'interHierarchySpacing' has the following description: SmarTune use
	 * X and Y values to exclude overlapping grouped siblings. This controls
	 * horizontal separation
	 * 
	 * @return the value of field 'interHierarchySpacing'.
	 */
	public int getInterHierarchySpacing() {
		return this._interHierarchySpacing;
	} //-- int getInterHierarchySpacing() 

	/**
	 * Returns the value of field 'interRankCellSpacing'. The field
	 * 'interRankCellSpacing' has the following description: inter rank
	 * cell spacing in dot output
	 * 
	 * @return the value of field 'interRankCellSpacing'.
	 */
	public int getInterRankCellSpacing() {
		return this._interRankCellSpacing;
	} //-- int getInterRankCellSpacing() 

	/**
	 * Returns the value of field 'intraCellSpacing'. The field
	 * 'intraCellSpacing' has the following description: intra cell
	 * spacing, dot output
	 * 
	 * @return the value of field 'intraCellSpacing'.
	 */
	public int getIntraCellSpacing() {
		return this._intraCellSpacing;
	} //-- int getIntraCellSpacing() 

	/**
	 * Returns the value of field 'invocationNameTruncationLength'. The
	 * field 'invocationNameTruncationLength' has the following
	 * description: length beyond which invocation names are truncated
	 * 
	 * @return the value of field 'invocationNameTruncationLength'.
	 */
	public int getInvocationNameTruncationLength() {
		return this._invocationNameTruncationLength;
	} //-- int getInvocationNameTruncationLength() 

	/**
	 * Returns the value of field 'limitGraphToDepth'. The field
	 * 'limitGraphToDepth' has the following description: if graphs should
	 * be cincated to a specified depth then the actual depth is set here
	 * 
	 * @return the value of field 'limitGraphToDepth'.
	 */
	public int getLimitGraphToDepth() {
		return this._limitGraphToDepth;
	} //-- int getLimitGraphToDepth() 

	/**
	 * Returns the value of field 'limitGraphToDepthEnabled'. The field
	 * 'limitGraphToDepthEnabled' has the following description: flag
	 * indicating if graphs should be cincated to the specified depth
	 * 
	 * @return the value of field 'limitGraphToDepthEnabled'.
	 */
	public boolean getLimitGraphToDepthEnabled() {
		return this._limitGraphToDepthEnabled;
	} //-- boolean getLimitGraphToDepthEnabled() 

	/**
	 * Returns the value of field 'lowPercentContribution'. The field
	 * 'lowPercentContribution' has the following description: graph dot
	 * object root nodes greater than this are considered to be low
	 * percentage contributing reflected in colour of node
	 * 
	 * @return the value of field 'lowPercentContribution'.
	 */
	public float getLowPercentContribution() {
		return this._lowPercentContribution;
	} //-- float getLowPercentContribution() 

	/**
	 * Returns the value of field 'lowPercentFindingContribution'. The
	 * field 'lowPercentFindingContribution' has the following description:
	 * when a contributor is included in a grouping the percentage
	 * contribution is compared aginst this value. If it is less the
	 * contribution is considered to be small
	 * 
	 * @return the value of field 'lowPercentFindingContribution'.
	 */
	public float getLowPercentFindingContribution() {
		return this._lowPercentFindingContribution;
	} //-- float getLowPercentFindingContribution() 

	/**
	 * Returns the value of field 'lowPercentLimitGraphToDepth'. The field
	 * 'lowPercentLimitGraphToDepth' has the following description:
	 * @see lowPercentLimitGraphToDepthEnabled
	 * 
	 * @return the value of field 'lowPercentLimitGraphToDepth'.
	 */
	public float getLowPercentLimitGraphToDepth() {
		return this._lowPercentLimitGraphToDepth;
	} //-- float getLowPercentLimitGraphToDepth() 

	/**
	 * Returns the value of field 'lowPercentLimitGraphToDepthEnabled'.
	 * The field 'lowPercentLimitGraphToDepthEnabled' has the following
	 * description: should low percent contribution graph nodes have some or
	 * all of their children tidied up?
	 * 
	 * @return the value of field 'lowPercentLimitGraphToDepthEnabled'.
	 */
	public boolean getLowPercentLimitGraphToDepthEnabled() {
		return this._lowPercentLimitGraphToDepthEnabled;
	} //-- boolean getLowPercentLimitGraphToDepthEnabled() 

	/**
	 * Returns the value of field 'maxFileCacheSizeMb'. The field
	 * 'maxFileCacheSizeMb' has the following description: maximum number of
	 * megabytes that SmarTune is allowed to keep in its cache directory
	 * 
	 * @return the value of field 'maxFileCacheSizeMb'.
	 */
	public int getMaxFileCacheSizeMb() {
		return this._maxFileCacheSizeMb;
	} //-- int getMaxFileCacheSizeMb() 

	/**
	 * Returns the value of field 'mediumPercentContribution'. The field
	 * 'mediumPercentContribution' has the following description: graph dot
	 * object root nodes greater than this are considered to be medium
	 * percentage contributing reflected in colour of node
	 * 
	 * @return the value of field 'mediumPercentContribution'.
	 */
	public float getMediumPercentContribution() {
		return this._mediumPercentContribution;
	} //-- float getMediumPercentContribution() 

	/**
	 * Returns the value of field 'mediumPercentFindingContribution'. The
	 * field 'mediumPercentFindingContribution' has the following
	 * description: when a contributor is included in a grouping the
	 * percentage contribution is compared against this value. If it is more
	 * the contribution is considered to be medium
	 * 
	 * @return the value of field 'mediumPercentFindingContribution'.
	 */
	public float getMediumPercentFindingContribution() {
		return this._mediumPercentFindingContribution;
	} //-- float getMediumPercentFindingContribution() 

	/**
	 * Returns the value of field 'minPercentContribution'. The field
	 * 'minPercentContribution' has the following description: minimum
	 * percentage of total delay time for an invocation to make it into the
	 * graph
	 * 
	 * @return the value of field 'minPercentContribution'.
	 */
	public float getMinPercentContribution() {
		return this._minPercentContribution;
	} //-- float getMinPercentContribution() 

	/**
	 * Returns the value of field 'rules'.
	 * 
	 * @return the value of field 'rules'.
	 */
	public Rules getRules() {
		return this._rules;
	} //-- com.sydalia.javaperf.advisor.conf.Rules getRules()

	/**
	 * Method hasGraphSaveOriginalImages.
	 * 
	 * @return true if GraphSaveOriginalImages has been set
	 */
	public boolean hasGraphSaveOriginalImages() {
		// This returns true only after a setter call, including one made by unmarshalling. It
		// returns false again after deleteGraphSaveOriginalImages, while the stored value stays
		// unchanged.
		return this._has_graphSaveOriginalImages;
	} //-- boolean hasGraphSaveOriginalImages() 

	/**
	 * Method hasGraphViewPanIncrement.
	 * 
	 * @return true if GraphViewPanIncrement has been set
	 */
	public boolean hasGraphViewPanIncrement() {
		return this._has_graphViewPanIncrement;
	} //-- boolean hasGraphViewPanIncrement() 

	/**
	 * Method hasHighPercentContribution.
	 * 
	 * @return true if HighPercentContribution has been set
	 */
	public boolean hasHighPercentContribution() {
		return this._has_highPercentContribution;
	} //-- boolean hasHighPercentContribution() 

	/**
	 * Method hasHighPercentFindingContribution.
	 * 
	 * @return true if HighPercentFindingContribution has been set
	 */
	public boolean hasHighPercentFindingContribution() {
		return this._has_highPercentFindingContribution;
	} //-- boolean hasHighPercentFindingContribution() 

	/**
	 * Method hasInterHierarchySpacing.
	 * 
	 * @return true if InterHierarchySpacing has been set
	 */
	public boolean hasInterHierarchySpacing() {
		return this._has_interHierarchySpacing;
	} //-- boolean hasInterHierarchySpacing() 

	/**
	 * Method hasInterRankCellSpacing.
	 * 
	 * @return true if InterRankCellSpacing has been set
	 */
	public boolean hasInterRankCellSpacing() {
		return this._has_interRankCellSpacing;
	} //-- boolean hasInterRankCellSpacing() 

	/**
	 * Method hasIntraCellSpacing.
	 * 
	 * @return true if IntraCellSpacing has been set
	 */
	public boolean hasIntraCellSpacing() {
		return this._has_intraCellSpacing;
	} //-- boolean hasIntraCellSpacing() 

	/**
	 * Method hasInvocationNameTruncationLength.
	 * 
	 * @return true if InvocationNameTruncationLength has been set
	 */
	public boolean hasInvocationNameTruncationLength() {
		return this._has_invocationNameTruncationLength;
	} //-- boolean hasInvocationNameTruncationLength() 

	/**
	 * Method hasLimitGraphToDepth.
	 * 
	 * @return true if LimitGraphToDepth has been set
	 */
	public boolean hasLimitGraphToDepth() {
		return this._has_limitGraphToDepth;
	} //-- boolean hasLimitGraphToDepth() 

	/**
	 * Method hasLimitGraphToDepthEnabled.
	 * 
	 * @return true if LimitGraphToDepthEnabled has been set
	 */
	public boolean hasLimitGraphToDepthEnabled() {
		return this._has_limitGraphToDepthEnabled;
	} //-- boolean hasLimitGraphToDepthEnabled() 

	/**
	 * Method hasLowPercentContribution.
	 * 
	 * @return true if LowPercentContribution has been set
	 */
	public boolean hasLowPercentContribution() {
		return this._has_lowPercentContribution;
	} //-- boolean hasLowPercentContribution() 

	/**
	 * Method hasLowPercentFindingContribution.
	 * 
	 * @return true if LowPercentFindingContribution has been set
	 */
	public boolean hasLowPercentFindingContribution() {
		return this._has_lowPercentFindingContribution;
	} //-- boolean hasLowPercentFindingContribution() 

	/**
	 * Method hasLowPercentLimitGraphToDepth.
	 * 
	 * @return true if LowPercentLimitGraphToDepth has been set
	 */
	public boolean hasLowPercentLimitGraphToDepth() {
		return this._has_lowPercentLimitGraphToDepth;
	} //-- boolean hasLowPercentLimitGraphToDepth() 

	/**
	 * Method hasLowPercentLimitGraphToDepthEnabled.
	 * 
	 * @return true if LowPercentLimitGraphToDepthEnabled has been set
	 */
	public boolean hasLowPercentLimitGraphToDepthEnabled() {
		return this._has_lowPercentLimitGraphToDepthEnabled;
	} //-- boolean hasLowPercentLimitGraphToDepthEnabled() 

	/**
	 * Method hasMaxFileCacheSizeMb.
	 * 
	 * @return true if MaxFileCacheSizeMb has been set
	 */
	public boolean hasMaxFileCacheSizeMb() {
		return this._has_maxFileCacheSizeMb;
	} //-- boolean hasMaxFileCacheSizeMb() 

	/**
	 * Method hasMediumPercentContribution.
	 * 
	 * @return true if MediumPercentContribution has been set
	 */
	public boolean hasMediumPercentContribution() {
		return this._has_mediumPercentContribution;
	} //-- boolean hasMediumPercentContribution() 

	/**
	 * Method hasMediumPercentFindingContribution.
	 * 
	 * @return true if MediumPercentFindingContribution has been set
	 */
	public boolean hasMediumPercentFindingContribution() {
		return this._has_mediumPercentFindingContribution;
	} //-- boolean hasMediumPercentFindingContribution() 

	/**
	 * Method hasMinPercentContribution.
	 * 
	 * @return true if MinPercentContribution has been set
	 */
	public boolean hasMinPercentContribution() {
		return this._has_minPercentContribution;
	} //-- boolean hasMinPercentContribution() 

	/**
	 * Returns the value of field 'graphSaveOriginalImages'. The field
	 * 'graphSaveOriginalImages' has the following description: Keep copy of
	 * original graph images as well as html imagemap files
	 * 
	 * @return the value of field 'graphSaveOriginalImages'.
	 */
	public boolean isGraphSaveOriginalImages() {
		// This returns the same field as getGraphSaveOriginalImages. Both the get and is forms
		// exist, so either bean naming convention finds the property.
		return this._graphSaveOriginalImages;
	} //-- boolean isGraphSaveOriginalImages() 

	/**
	 * Returns the value of field 'limitGraphToDepthEnabled'. The field
	 * 'limitGraphToDepthEnabled' has the following description: flag
	 * indicating if graphs should be cincated to the specified depth
	 * 
	 * @return the value of field 'limitGraphToDepthEnabled'.
	 */
	public boolean isLimitGraphToDepthEnabled() {
		// This is an alias of getLimitGraphToDepthEnabled over the same field.
		return this._limitGraphToDepthEnabled;
	} //-- boolean isLimitGraphToDepthEnabled() 

	/**
	 * Returns the value of field 'lowPercentLimitGraphToDepthEnabled'.
	 * The field 'lowPercentLimitGraphToDepthEnabled' has the following
	 * description: should low percent contribution graph nodes have some or
	 * all of their children tidied up?
	 * 
	 * @return the value of field 'lowPercentLimitGraphToDepthEnabled'.
	 */
	public boolean isLowPercentLimitGraphToDepthEnabled() {
		// This is an alias of getLowPercentLimitGraphToDepthEnabled over the same field.
		return this._lowPercentLimitGraphToDepthEnabled;
	} //-- boolean isLowPercentLimitGraphToDepthEnabled() 

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only Castor's ValidationException is turned into false. Any other runtime exception
		// thrown during validation propagates to the caller.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} //-- boolean isValid() 

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out)
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Castor's static Marshaller writes this object as XML to the writer. Validation errors
		// raised during marshalling abort the write with ValidationException. The writer is not
		// closed here.
		Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer) 

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
		throws java.io.IOException, org.exolab.castor.xml.MarshalException,
  org.exolab.castor.xml.ValidationException {
		// This is the same marshalling as the Writer form, but it emits SAX events to the given
		// handler instead of text.
		Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler) 

	/**
	 * This is the single point through which every setter and delete method reports changes. If no
	 * listener has ever been added, propertyChangeSupport is still null and the call returns at
	 * once. The old and new values are therefore boxed on every call even when nobody receives
	 * them. PropertyChangeSupport fires nothing when the old and new values are equal and
	 * non-null. Setting a field to its current value therefore changes the _has_ flag but produces
	 * no event.
	 */
	protected void notifyPropertyChangeListeners(
		String fieldName,
		Object oldValue,
		Object newValue) {
		if (propertyChangeSupport == null)
			return;
		propertyChangeSupport.firePropertyChange(
			fieldName,
			oldValue,
			newValue);
	}

	/**
	 * This returns false only when no listener was ever added. Once the support object exists it
	 * returns true, even if pcl was never registered or has already been removed.
	 */
	public boolean removePropertyChangeListener(PropertyChangeListener pcl) {
		if (propertyChangeSupport == null)
			return false;
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	/**
	 * Sets the value of field 'graphSaveOriginalImages'. The field
	 * 'graphSaveOriginalImages' has the following description: Keep copy of
	 * original graph images as well as html imagemap files
	 * 
	 * @param graphSaveOriginalImages the value of field
	 * 'graphSaveOriginalImages'.
	 */
	public void setGraphSaveOriginalImages(boolean graphSaveOriginalImages) {
		// The old value must be captured before the assignment on the next line. Moving it after
		// would make the event report the new value as both old and new, and PropertyChangeSupport
		// would then suppress the event. Boolean.TRUE and Boolean.FALSE are reused rather than
		// allocated.
		Object oldGraphSaveOriginalImages =
			(_graphSaveOriginalImages ? Boolean.TRUE : Boolean.FALSE);
		this._graphSaveOriginalImages = graphSaveOriginalImages;
		// The flag is set even when the value does not change. Calling a setter with the default,
		// such as true here, still marks the field as explicitly set.
		this._has_graphSaveOriginalImages = true;
		notifyPropertyChangeListeners(
			"graphSaveOriginalImages",
			oldGraphSaveOriginalImages,
			(_graphSaveOriginalImages ? Boolean.TRUE : Boolean.FALSE));
	} //-- void setGraphSaveOriginalImages(boolean) 

	/**
	 * Sets the value of field 'graphStyle'. The field 'graphStyle' has
	 * the following description: the image format for the graphs, can be
	 * svg as well as png
	 * 
	 * @param graphStyle the value of field 'graphStyle'.
	 */
	public void setGraphStyle(String graphStyle) {
		// No check is made here. null or any string other than png or svg is stored as given. It
		// is reported to listeners as the new value.
		Object oldGraphStyle = this._graphStyle;
		this._graphStyle = graphStyle;
		notifyPropertyChangeListeners(
			"graphStyle",
			oldGraphStyle,
			this._graphStyle);
	} //-- void setGraphStyle(java.lang.String) 

	/**
	 * Sets the value of field 'graphViewPanIncrement'. The field
	 * 'graphViewPanIncrement' has the following description: graph view
	 * mouse over pan amount to maximize likelihood of seeing adjacent graph
	 * components on view
	 * 
	 * @param graphViewPanIncrement the value of field
	 * 'graphViewPanIncrement'.
	 */
	public void setGraphViewPanIncrement(int graphViewPanIncrement) {
		// The old value is boxed before the field is overwritten so the event carries the true
		// previous value. For example, moving from 35 to 50 reports old 35 and new 50.
		Object oldGraphViewPanIncrement = new Integer(_graphViewPanIncrement);
		this._graphViewPanIncrement = graphViewPanIncrement;
		this._has_graphViewPanIncrement = true;
		notifyPropertyChangeListeners(
			"graphViewPanIncrement",
			oldGraphViewPanIncrement,
			new Integer(_graphViewPanIncrement));
	} //-- void setGraphViewPanIncrement(int) 

	/**
	 * Sets the value of field 'graphViews'.
	 * 
	 * @param graphViews the value of field 'graphViews'.
	 */
	public void setGraphViews(GraphViews graphViews) {
		// Reference fields such as graphViews have no _has_ flag. Setting null is accepted and
		// reported as the new value. Replacing the object with itself fires no event, since the
		// old and new values are equal.
		Object oldGraphViews = this._graphViews;
		this._graphViews = graphViews;
		notifyPropertyChangeListeners("graphViews", oldGraphViews, this._graphViews);
	} //-- void setGraphViews(com.sydalia.javaperf.advisor.conf.GraphViews) 

	/**
	 * Sets the value of field 'highPercentContribution'. The field
	 * 'highPercentContribution' has the following description: graph dot
	 * object root nodes greater considered to be high percentage
	 * contributing reflected in colour of node
	 * 
	 * @param highPercentContribution the value of field
	 * 'highPercentContribution'.
	 */
	public void setHighPercentContribution(float highPercentContribution) {
		// The boxed Float of the old value is built before the assignment so the event compares
		// the real previous value. For example, raising 15.0 to 20.0 fires highPercentContribution
		// with old 15.0 and new 20.0.
		Object oldHighPercentContribution = new Float(_highPercentContribution);
		this._highPercentContribution = highPercentContribution;
		this._has_highPercentContribution = true;
		notifyPropertyChangeListeners(
			"highPercentContribution",
			oldHighPercentContribution,
			new Float(_highPercentContribution));
	} //-- void setHighPercentContribution(float) 

	/**
	 * Sets the value of field 'highPercentFindingContribution'. The field
	 * 'highPercentFindingContribution' has the following description: when a
	 * contributor is included in a grouping the percentage contribution is
	 * compared against this value. If it is more the contribution is
	 * considered to be high
	 * 
	 * @param highPercentFindingContribution the value of field
	 * 'highPercentFindingContribution'.
	 */
	public void setHighPercentFindingContribution(float highPercentFindingContribution) {
		// The old value is captured before the assignment. A contribution above this value counts
		// as high, with 15.0 as the default.
		Object oldHighPercentFindingContribution =
			new Float(_highPercentFindingContribution);
		this._highPercentFindingContribution = highPercentFindingContribution;
		this._has_highPercentFindingContribution = true;
		notifyPropertyChangeListeners(
			"highPercentFindingContribution",
			oldHighPercentFindingContribution,
			new Float(_highPercentFindingContribution));
	} //-- void setHighPercentFindingContribution(float) 

	/**
	 * Sets the value of field 'interHierarchySpacing'. The field
	 * 'interHierarchySpacing' has the following description: SmarTune use
	 * X and Y values to exclude overlapping grouped siblings. This controls
	 * horizontal separation
	 * 
	 * @param interHierarchySpacing the value of field
	 * 'interHierarchySpacing'.
	 */
	public void setInterHierarchySpacing(int interHierarchySpacing) {
		Object oldInterHierarchySpacing = new Integer(_interHierarchySpacing);
		// The previous value was boxed on the line above before this overwrite. Reordering these
		// two lines would make the event report identical values and suppress it.
		this._interHierarchySpacing = interHierarchySpacing;
		this._has_interHierarchySpacing = true;
		notifyPropertyChangeListeners(
			"interHierarchySpacing",
			oldInterHierarchySpacing,
			new Integer(_interHierarchySpacing));
	} //-- void setInterHierarchySpacing(int) 

	/**
	 * Sets the value of field 'interRankCellSpacing'. The field
	 * 'interRankCellSpacing' has the following description: inter rank cell
	 * spacing in dot output
	 * 
	 * @param interRankCellSpacing the value of field
	 * 'interRankCellSpacing'.
	 */
	public void setInterRankCellSpacing(int interRankCellSpacing) {
		// The old value is captured before the overwrite. No range check is made, so spacing
		// values of zero or below are stored.
		Object oldInterRankCellSpacing = new Integer(_interRankCellSpacing);
		this._interRankCellSpacing = interRankCellSpacing;
		this._has_interRankCellSpacing = true;
		notifyPropertyChangeListeners(
			"interRankCellSpacing",
			oldInterRankCellSpacing,
			new Integer(_interRankCellSpacing));
	} //-- void setInterRankCellSpacing(int) 

	/**
	 * Sets the value of field 'intraCellSpacing'. The field
	 * 'intraCellSpacing' has the following description: intra cell spacing,
	 * dot output
	 * 
	 * @param intraCellSpacing the value of field 'intraCellSpacing'.
	 */
	public void setIntraCellSpacing(int intraCellSpacing) {
		// The same ordering applies: the old value is captured first, then the field is assigned,
		// then the event fires.
		Object oldIntraCellSpacing = new Integer(_intraCellSpacing);
		this._intraCellSpacing = intraCellSpacing;
		this._has_intraCellSpacing = true;
		notifyPropertyChangeListeners(
			"intraCellSpacing",
			oldIntraCellSpacing,
			new Integer(_intraCellSpacing));
	} //-- void setIntraCellSpacing(int) 

	/**
	 * Sets the value of field 'invocationNameTruncationLength'. The field
	 * 'invocationNameTruncationLength' has the following description:
	 * length beyond which invocation names are truncated
	 * 
	 * @param invocationNameTruncationLength the value of field
	 * 'invocationNameTruncationLength'.
	 */
	public void setInvocationNameTruncationLength(int invocationNameTruncationLength) {
		// The truncation length is stored without bounds. A value of 0 or below is accepted as
		// passed.
		Object oldInvocationNameTruncationLength =
			new Integer(_invocationNameTruncationLength);
		this._invocationNameTruncationLength = invocationNameTruncationLength;
		this._has_invocationNameTruncationLength = true;
		notifyPropertyChangeListeners(
			"invocationNameTruncationLength",
			oldInvocationNameTruncationLength,
			new Integer(_invocationNameTruncationLength));
	} //-- void setInvocationNameTruncationLength(int) 

	/**
	 * Sets the value of field 'limitGraphToDepth'. The field
	 * 'limitGraphToDepth' has the following description: if graphs should
	 * be cincated to a specified depth then the actual depth is set here
	 * 
	 * @param limitGraphToDepth the value of field 'limitGraphToDepth'.
	 */
	public void setLimitGraphToDepth(int limitGraphToDepth) {
		// The depth value is kept even when limiting is turned off through
		// setLimitGraphToDepthEnabled(false).
		Object oldLimitGraphToDepth = new Integer(_limitGraphToDepth);
		this._limitGraphToDepth = limitGraphToDepth;
		this._has_limitGraphToDepth = true;
		notifyPropertyChangeListeners(
			"limitGraphToDepth",
			oldLimitGraphToDepth,
			new Integer(_limitGraphToDepth));
	} //-- void setLimitGraphToDepth(int) 

	/**
	 * Sets the value of field 'limitGraphToDepthEnabled'. The field
	 * 'limitGraphToDepthEnabled' has the following description: flag
	 * indicating if graphs should be cincated to the specified depth
	 * 
	 * @param limitGraphToDepthEnabled the value of field
	 * 'limitGraphToDepthEnabled'.
	 */
	public void setLimitGraphToDepthEnabled(boolean limitGraphToDepthEnabled) {
		// The old flag value is taken before the assignment. Toggling from true to false fires
		// limitGraphToDepthEnabled with old true and new false.
		Object oldLimitGraphToDepthEnabled =
			(_limitGraphToDepthEnabled ? Boolean.TRUE : Boolean.FALSE);
		this._limitGraphToDepthEnabled = limitGraphToDepthEnabled;
		this._has_limitGraphToDepthEnabled = true;
		notifyPropertyChangeListeners(
			"limitGraphToDepthEnabled",
			oldLimitGraphToDepthEnabled,
			(_limitGraphToDepthEnabled ? Boolean.TRUE : Boolean.FALSE));
	} //-- void setLimitGraphToDepthEnabled(boolean) 

	/**
	 * Sets the value of field 'lowPercentContribution'. The field
	 * 'lowPercentContribution' has the following description: graph dot
	 * object root nodes greater than this are considered to be low
	 * percentage contributing reflected in colour of node
	 * 
	 * @param lowPercentContribution the value of field
	 * 'lowPercentContribution'.
	 */
	public void setLowPercentContribution(float lowPercentContribution) {
		// The old value is captured first. A root node whose contribution is greater than this
		// value counts as low contributing, and no ordering against the medium threshold is kept.
		Object oldLowPercentContribution = new Float(_lowPercentContribution);
		this._lowPercentContribution = lowPercentContribution;
		this._has_lowPercentContribution = true;
		notifyPropertyChangeListeners(
			"lowPercentContribution",
			oldLowPercentContribution,
			new Float(_lowPercentContribution));
	} //-- void setLowPercentContribution(float) 

	/**
	 * Sets the value of field 'lowPercentFindingContribution'. The field
	 * 'lowPercentFindingContribution' has the following description: when a
	 * contributor is included in a grouping the percentage contribution is
	 * compared aginst this value. If it is less the contribution is
	 * considered to be small
	 * 
	 * @param lowPercentFindingContribution the value of field
	 * 'lowPercentFindingContribution'.
	 */
	public void setLowPercentFindingContribution(float lowPercentFindingContribution) {
		// The old value is captured first. A contribution below this value counts as small, and
		// the setter accepts any float, including negative values and NaN.
		Object oldLowPercentFindingContribution =
			new Float(_lowPercentFindingContribution);
		this._lowPercentFindingContribution = lowPercentFindingContribution;
		this._has_lowPercentFindingContribution = true;
		notifyPropertyChangeListeners(
			"lowPercentFindingContribution",
			oldLowPercentFindingContribution,
			new Float(_lowPercentFindingContribution));
	} //-- void setLowPercentFindingContribution(float) 

	/**
	 * Sets the value of field 'lowPercentLimitGraphToDepth'. The field
	 * 'lowPercentLimitGraphToDepth' has the following description:
	 * @see lowPercentLimitGraphToDepthEnabled
	 * 
	 * @param lowPercentLimitGraphToDepth the value of field
	 * 'lowPercentLimitGraphToDepth'.
	 */
	public void setLowPercentLimitGraphToDepth(float lowPercentLimitGraphToDepth) {
		// This is a float percentage like the other contribution thresholds, with a default of
		// 0.5. It is independent of the enabled flag set in setLowPercentLimitGraphToDepthEnabled.
		Object oldLowPercentLimitGraphToDepth =
			new Float(_lowPercentLimitGraphToDepth);
		this._lowPercentLimitGraphToDepth = lowPercentLimitGraphToDepth;
		this._has_lowPercentLimitGraphToDepth = true;
		notifyPropertyChangeListeners(
			"lowPercentLimitGraphToDepth",
			oldLowPercentLimitGraphToDepth,
			new Float(_lowPercentLimitGraphToDepth));
	} //-- void setLowPercentLimitGraphToDepth(float) 

	/**
	 * Sets the value of field 'lowPercentLimitGraphToDepthEnabled'. The
	 * field 'lowPercentLimitGraphToDepthEnabled' has the following
	 * description: should low percent contribution graph nodes have some or
	 * all of their children tidied up?
	 * 
	 * @param lowPercentLimitGraphToDepthEnabled the value of field
	 * 'lowPercentLimitGraphToDepthEnabled'.
	 */
	public void setLowPercentLimitGraphToDepthEnabled(boolean lowPercentLimitGraphToDepthEnabled) {
		// The old value must be boxed from the field before the assignment on the next line.
		Object oldLowPercentLimitGraphToDepthEnabled =
			(_lowPercentLimitGraphToDepthEnabled ? Boolean.TRUE : Boolean.FALSE);
		this._lowPercentLimitGraphToDepthEnabled = lowPercentLimitGraphToDepthEnabled;
		this._has_lowPercentLimitGraphToDepthEnabled = true;
		notifyPropertyChangeListeners(
			"lowPercentLimitGraphToDepthEnabled",
			oldLowPercentLimitGraphToDepthEnabled,
			(_lowPercentLimitGraphToDepthEnabled ? Boolean.TRUE : Boolean.FALSE));
	} //-- void setLowPercentLimitGraphToDepthEnabled(boolean) 

	/**
	 * Sets the value of field 'maxFileCacheSizeMb'. The field
	 * 'maxFileCacheSizeMb' has the following description: maximum number of
	 * megabytes that SmarTune is allowed to keep in its cache directory
	 * 
	 * @param maxFileCacheSizeMb the value of field 'maxFileCacheSizeMb'.
	 */
	public void setMaxFileCacheSizeMb(int maxFileCacheSizeMb) {
		// The old size is captured first. Setting 10 while the size is already 10 marks the field
		// as set but fires no event.
		Object oldMaxFileCacheSizeMb = new Integer(_maxFileCacheSizeMb);
		this._maxFileCacheSizeMb = maxFileCacheSizeMb;
		this._has_maxFileCacheSizeMb = true;
		notifyPropertyChangeListeners(
			"maxFileCacheSizeMb",
			oldMaxFileCacheSizeMb,
			new Integer(_maxFileCacheSizeMb));
	} //-- void setMaxFileCacheSizeMb(int) 

	/**
	 * Sets the value of field 'mediumPercentContribution'. The field
	 * 'mediumPercentContribution' has the following description: graph dot
	 * object root nodes greater than this are considered to be medium
	 * percentage contributing reflected in colour of node
	 * 
	 * @param mediumPercentContribution the value of field
	 * 'mediumPercentContribution'.
	 */
	public void setMediumPercentContribution(float mediumPercentContribution) {
		// Boxing the old value before assignment keeps the event meaningful. Nothing here checks
		// this value against the low and high colouring thresholds.
		Object oldMediumPercentContribution = new Float(_mediumPercentContribution);
		this._mediumPercentContribution = mediumPercentContribution;
		this._has_mediumPercentContribution = true;
		notifyPropertyChangeListeners(
			"mediumPercentContribution",
			oldMediumPercentContribution,
			new Float(_mediumPercentContribution));
	} //-- void setMediumPercentContribution(float) 

	/**
	 * Sets the value of field 'mediumPercentFindingContribution'. The
	 * field 'mediumPercentFindingContribution' has the following
	 * description: when a contributor is included in a grouping the
	 * percentage contribution is compared against this value. If it is more
	 * the contribution is considered to be medium
	 * 
	 * @param mediumPercentFindingContribution the value of field
	 * 'mediumPercentFindingContribution'.
	 */
	public void setMediumPercentFindingContribution(float mediumPercentFindingContribution) {
		// The old value is captured before overwriting, as in the other setters. The medium
		// finding threshold is not checked against the low or high threshold.
		Object oldMediumPercentFindingContribution =
			new Float(_mediumPercentFindingContribution);
		this._mediumPercentFindingContribution = mediumPercentFindingContribution;
		this._has_mediumPercentFindingContribution = true;
		notifyPropertyChangeListeners(
			"mediumPercentFindingContribution",
			oldMediumPercentFindingContribution,
			new Float(_mediumPercentFindingContribution));
	} //-- void setMediumPercentFindingContribution(float) 

	/**
	 * Sets the value of field 'minPercentContribution'. The field
	 * 'minPercentContribution' has the following description: minimum
	 * percentage of total delay time for an invocation to make it into the
	 * graph
	 * 
	 * @param minPercentContribution the value of field
	 * 'minPercentContribution'.
	 */
	public void setMinPercentContribution(float minPercentContribution) {
		// An invocation is kept in the graph only when its share of total delay reaches this
		// percentage. With the default of 3.0 and a total delay of 200 ms, the invocation must
		// contribute at least 6 ms. The setter performs no range check, so values above 100 or
		// below 0 are stored as given.
		Object oldMinPercentContribution = new Float(_minPercentContribution);
		this._minPercentContribution = minPercentContribution;
		this._has_minPercentContribution = true;
		notifyPropertyChangeListeners(
			"minPercentContribution",
			oldMinPercentContribution,
			new Float(_minPercentContribution));
	} //-- void setMinPercentContribution(float) 

	/**
	 * Sets the value of field 'rules'.
	 * 
	 * @param rules the value of field 'rules'.
	 */
	public void setRules(Rules rules) {
		// As with graphViews, the Rules object is stored by reference, so later changes made to it
		// through another reference are not reported here.
		Object oldRules = this._rules;
		this._rules = rules;
		notifyPropertyChangeListeners("rules", oldRules, this._rules);
	} //-- void setRules(com.sydalia.javaperf.advisor.conf.Rules) 

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @return the unmarshaled com.sydalia.javaperf.advisor.conf.SmartuneConfiguration
	 */
	public static com.sydalia.javaperf.advisor.conf.SmartuneConfiguration unmarshal(
		java.io.Reader reader)
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Castor builds a new instance from the reader and the cast fixes its type. Fields absent
		// from the XML keep the initializer defaults. Their _has_ flags remain false unless Castor
		// calls the setters.
		return (com.sydalia.javaperf.advisor.conf.SmartuneConfiguration) Unmarshaller.unmarshal(
			com.sydalia.javaperf.advisor.conf.SmartuneConfiguration.class,
			reader);
	} //-- com.sydalia.javaperf.advisor.conf.SmartuneConfiguration unmarshal(java.io.Reader) 

	/**
	 * Method validate.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Castor Validator is created on every call. It checks this object against the
		// descriptor rules Castor associates with the class. Failures surface as
		// ValidationException.
		Validator validator = new Validator();
		validator.validate(this);
	} //-- void validate() 

}
