package com.sydalia.insight.dashboard;

/**
 * Java class that represents the basic TPM business object
 * 
 */

public class BaseTpmObject {

	protected enum HealthCalculationType{PERCENTILE, WORST}
	
    private 	String  			id;
    private 	String  			parentId;
    private 	String  			name;
    private 	String  			description;
    private 	HealthCalculationType  healthCalculationType;
    private 	int  			 	gyThreshold;
    private 	int  			 	yrThreshold;
    private 	int					slaHealthWeight;
    private 	int					webErrorHealthWeight;
    private 	float				redSla;
    private 	float				yellowSla;
    private		float				greenSla;
    private 	double				executions;
    private 	double				hitSum;
    private 	double  			volume;
    private 	double				webErrors;
    private 	double  			volumePerHour;
    private 	double				custom1;
    private 	double				custom2;
    private 	double				custom3;
    
    /**
     * Constructs an instance
     * @param anId the object's unique id
     * @param aParentId the id of its parent object (if no such parent exists then an empty string should be used)
     * @param aName the name of the business object
     */
    public BaseTpmObject(String anId, String aParentId, String aName)
    {
    	id = anId;
    	parentId = aParentId;
    	name = aName;
    }
    
    /**
     * 
     * @return The object's unique id
     */
    public String getId()
    {
    	return id;
    }
    
    /**
     * 
     * @return The object's parent id
     */
    public String getParentId()
    {
    	return parentId;
    }
    
    /**
     * 
     * @return The object's name
     */
    public String getName()
    {
    	return name;
    }
    
    /**
     * 
     * @return The object's description
     */
    public String getDescription() 
	{
		return description;
	}

    /**
     * Sets the object's description
     * 
     * @param aDescription the object's description
     */
	public void setDescription(String aDescription) 
	{
		description = aDescription;
	}
	
	public void setHealthCalculationType(String aHealthCalculationType) 
	{
		// Enum.valueOf throws IllegalArgumentException for any text other than PERCENTILE or
		// WORST, including differences in case. A null argument throws a NullPointerException.
		healthCalculationType = HealthCalculationType.valueOf(aHealthCalculationType);
	}
	
	protected HealthCalculationType getHealthCalculationType() 
	{
		return healthCalculationType;
	}
	
	public void setGyThreshold(int aGyThreshold) 
	{
		gyThreshold = aGyThreshold;
	}
	
	public void setYrThreshold(int aYrThreshold) 
	{
		yrThreshold = aYrThreshold;
	}
	
	/**
	 * Sets the weight that is given to the SLA grade into the evaluation of the object's health
	 * If zero than the SLA Grade is ignored in the object's health evaluation.
	 * 
	 * @param anSlaHealthWeight the weight that is given to the SLA grade into the evaluation of the object's health
	 */
	public void setSlaHealthWeight(int anSlaHealthWeight) 
	{
		slaHealthWeight = anSlaHealthWeight;
	}
	
	/**
	 * Sets the weight that is given to the web-errors grade into the evaluation of the object's health
	 * If zero than the WebErrors Grade is ignored in the object's health evaluation.
	 * 
	 * @param aWebErrorHealthWeight the weight that is given to the web-errors grade into the evaluation of the object's health
	 */
	public void setWebErrorHealthWeight(int aWebErrorHealthWeight) 
	{
		this.webErrorHealthWeight = aWebErrorHealthWeight;
	}
	
    /**
     * 
     * @return The object's health value
     */
    public double getHealthValue()
    {
    	double health = Double.NaN;
    	
    	double slaGrade = getSlaGrade();
    	double webErrorGrade = getWebErrorsGrade();
    			
    	// The SLA grade only counts when it has data and a positive weight, and the same holds for
    	// web errors below. When neither counts the health stays NaN, which getHealthIndicator
    	// reports as NO_DATA.
    	boolean useApdex = !Double.isNaN(slaGrade) && slaHealthWeight > 0;
    	boolean useWebErrors = !Double.isNaN(webErrorGrade) && webErrorHealthWeight > 0;
    			
    	if(useApdex || useWebErrors)
    	{
	    	// Weights are normalised over the components in use, so the result stays on the 0-100
	    	// scale of the grades. Example: SLA weight 3 at grade 80 and web-error weight 1 at
	    	// grade 40 give 80*0.75 + 40*0.25 = 70.
	    	double weightsSum = (useApdex? slaHealthWeight:0.0) + (useWebErrors? webErrorHealthWeight:0.0);
	    	double slaComponent = useApdex? slaGrade  * (slaHealthWeight/weightsSum):0;
	    	double webErrorsComponent = useWebErrors? webErrorGrade * (webErrorHealthWeight/weightsSum):0;
	    	
	    	health =  slaComponent + webErrorsComponent;
    	}
    	
    	return health;
    }
    
    /**
     * 
     * @return The object's health indicator 'HEALTHY' / 'AT_RISK' / 'POOR' / 'NO_DATA'
     */
    public String getHealthIndicator()
    {
    	double health = getHealthValue();
    	
    	// Both comparisons are strict, so a health equal to gyThreshold is AT_RISK and one equal
    	// to yrThreshold is POOR. The chain assumes gyThreshold is at least yrThreshold.
    	return Double.isNaN(health)? "NO_DATA" : health > gyThreshold? "HEALTHY" : health > yrThreshold? "AT_RISK" : "POOR";
    }
    
    /**
     * Adds the numbers of severe, warning and ok SLA statuses of each type to the object's accumulated SLA values
     * 
     * @param aRedSla the number of severe SLA statuses
     * @param aYellowSla the number of warning SLA statuses
     * @param aGreenSla the number of ok SLA statuses
     */
    public void addSlas(float aRedSla, float aYellowSla, float aGreenSla)
    {
    	redSla += aRedSla;
    	yellowSla += aYellowSla;
    	greenSla += aGreenSla;
    }

    /**
     * 
     * @return The number of severe SLA statuses for the object
     */
	public float getRedSla() 
	{
		return redSla;
	}
	
	/**
     * 
     * @return The number of warning SLA statuses for the object
     */
	public float getYellowSla() 
	{
		return yellowSla;
	}

	/**
     * 
     * @return The number of ok SLA statuses for the object
     */
	public float getGreenSla() 
	{
		return greenSla;
	}
	
	/**
     * 
     * @return the object's SLA grade
     */
	public double getSlaGrade()
	{
		// The counts are floats, so the sum is exactly zero only when no statuses were added or
		// they cancel out.
		float denominator = redSla+yellowSla+greenSla;
		
		// Warnings count as half a success. Example: 6 green, 2 yellow and 2 red give (6 + 1) / 10
		// * 100 = 70. With no SLA statuses at all the grade is NaN, never 0.
		return denominator == 0? Double.NaN : ((greenSla + (yellowSla*0.5))/denominator)*100; 
	}
	
	/**
     * Adds the number of executions for the object to its accumulated executions value
     * 
     * @param aNumOfExecutions the number of executions for the object
     */
	public void addExecutions(double aNumOfExecutions)
	{
		executions += aNumOfExecutions;
	}
	
	/**
	 * 
	 * @return Accumulated number of executions for the object and any of the transactions belonging to it
	 */
	public double getExecutions()
	{
		return executions;
	}
	
	/**
     * Adds the number of hit-sum for the object to its accumulated hit-sum value
     * 
     * @param aHitSum the number of hit-sum for the object
     */
	public void addHitSum(double aHitSum)
	{
		hitSum += aHitSum;
	}
	
	/**
	 * 
	 * @return Accumulated number of hit-sum for the object and any of the transactions belonging to it
	 */
	public double getHitsum()
	{
		return hitSum;
	}
	
	/**
     * Adds the numbers of volume to the object's volume value
     * 
     * @param aVolume the total volume for the object
     */
    public void addVolume(double aVolume)
	{
		volume += aVolume;
	}

    /**
     * 
     * @return the volume value
     */
	public double getVolume() 
	{
		// Volume, volume-per-hour and the custom values are reported as NaN while no executions
		// have been accumulated, even if their own totals are nonzero.
		return executions == 0? Double.NaN : volume;
	}
	

	/**
     * Adds the number of views that had web-errors for the object to its accumulated web-errors value
     * 
     * @param aNumOfWebErrors the number of views that had web-errors  for the object
     */
    public void addWebErrors(double aNumOfWebErrors)
	{
    	webErrors+= aNumOfWebErrors;
	}

    /**
     * 
     * @return the number of views that had web-errors values
     */
	public double getWebErrors() 
	{
		// Web errors are tied to hitSum rather than to executions.
		return hitSum == 0? Double.NaN : webErrors;
	}
	
	/**
	 * 
	 * @return The percentage of hits without web-errors
	 */
	public double getWebErrorsGrade() 
	{
		// This is the percentage of hits without web errors. Example: 200 hits with 10 errors give
		// 95. With no hits the grade is NaN.
		return hitSum == 0? Double.NaN : ((hitSum - webErrors)/hitSum)*100;
	}
	
	/**
     * Adds the number of volume-per-hour to the object's volume-per-hour value
     * 
     * @param aVolumePerHour the total volume-per-hour for the object
     */
    public void addVolumePerHour(double aVolumePerHour)
	{
		volumePerHour += aVolumePerHour;
	}

    /**
     * 
     * @return the volume-per-hour value
     */
	public double getVolumePerHour() 
	{
		return executions == 0? Double.NaN : volumePerHour;
	}
	
	/**
     * Adds the number of the object's custom-values to its accumulated values
     * 
     * @param aCustom1Value the first custom value
     * @param aCustom2Value the second custom value
     * @param aCustom3Value the third custom value
     */
    public void addCustomValues(double aCustom1Value, double aCustom2Value, double aCustom3Value)
	{
		custom1 += aCustom1Value;
		custom2 += aCustom2Value;
		custom3 += aCustom3Value;
	}
    
    
    /**
     * A convenience method for adding all the accumulated values of the given object to this object's accumulated values
     * 
     * @param aBaseTpmObject the source object holding the accumulated values
     */
    public void addValues(BaseTpmObject aBaseTpmObject)
    {
    	// Fields are read directly so that the raw totals are added. The getters would turn them
    	// into NaN when the source has no executions or hits. Configuration fields such as
    	// thresholds, weights and the health type are not copied.
    	addSlas(aBaseTpmObject.redSla, aBaseTpmObject.yellowSla, aBaseTpmObject.greenSla);
		addExecutions(aBaseTpmObject.executions);
		addHitSum(aBaseTpmObject.hitSum);
		addVolume(aBaseTpmObject.volume);
		addVolumePerHour(aBaseTpmObject.volumePerHour);
		addWebErrors(aBaseTpmObject.webErrors);
		addCustomValues(aBaseTpmObject.custom1, aBaseTpmObject.custom2, aBaseTpmObject.custom3);
    }
    
    
    /**
	 * @return The first custom value
	 */
	public double getCustom1() {
		return executions == 0? Double.NaN : custom1;
	}

	/**
	 * @return The second custom value
	 */
	public double getCustom2() {
		return executions == 0? Double.NaN : custom2;
	}

	/**
	 * @return The third  custom value
	 */
	public double getCustom3()
	{
		return executions == 0? Double.NaN : custom3;
	}


	/**
	 * Identity is id plus parentId only, so objects with different accumulated values compare
	 * equal. Both ids must be non-null or equals and hashCode throw.
	 */
	public boolean equals(Object anObject)
    {
    	if(!(anObject instanceof BaseTpmObject))
    		return false;
    	
    	BaseTpmObject tpmObject = (BaseTpmObject)anObject;
    	
    	return (id.equals(tpmObject.getId()) && parentId.equals(tpmObject.getParentId()));
    }
    
    /**
     * This uses the same two fields as equals, which keeps hashing consistent with equality.
     */
    public int hashCode()
    {
    	int result = 17;

    	result = 37*result + id.hashCode();
    	result = 37*result + parentId.hashCode();
    	
    	return result;
    }
    
    public String toString()
	{
		return "ID=" + id + ", name=" + name + ", parentId=" + parentId
				+ ", executions=" + executions + ", volume=" + volume 
				+ ", volumePerHour=" + volumePerHour 
				+ ", custom1=" + custom1 + ", custom2=" + custom2
				+ ", custom3=" + custom3 + ", redSla=" + redSla 
				+ ", yellowSla=" + yellowSla + ", greenSla=" + greenSla + ", hitSum=" + hitSum
				+ ", webErrors=" + webErrors + ", slaGrade=" + getSlaGrade() + ", webErrorGrade=" + getWebErrorsGrade()
				+ ", gyThreshold=" + gyThreshold + ", yrThreshold=" + yrThreshold + 
				", slaHealthWeight=" + slaHealthWeight + ", webErrorHealthWeight=" + webErrorHealthWeight + ", healthCalculationType=" + healthCalculationType + 
				", health=" + getHealthValue() +  ", healthIndicator=" + getHealthIndicator();
	}

}
