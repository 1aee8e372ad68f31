/*
 * Holds the validated settings of one product. The full constructor rejects values out of range,
 * and the three shorter constructors each fix the availability kind to AVAILABLE, TIMED or REGULAR
 * and fill in the other values. The manager reads these settings through the getters to build the
 * availability object and the thread group. Two static helpers turn the kind codes into text for
 * logging.
 */
package com.sydalia.pulse.pulsepoint.sampler.productsControl;

public class ProductConfig
{
	public static final int AVAILABLE_KIND = 1;
	public static final int TIMED_KIND = 2;
	public static final int REGULAR_KIND = 3;
	
	public static final int NO_ACCESS = 0;
	public static final int HOSTNAME_ACCESS = 1;
	public static final int FOCAL_ACCESS = 2;
	public static final int INSTALLATION_ACCESS = 3;

	private String productCode;
	private int availabilityKind;
	private int accessKind = NO_ACCESS;
	private String keepAliveAPI = "";
	private String serverName = "";
	private String messageCode = "";
	private int maxFailsAllowed = 0;
	private long keepAliveInterval = 1;
	/**
	 * Not validated here; it is passed unchanged to the MTS group created for the product.
	 */
	private int maxThreadsAllowed = -1;
	private String installationId;
	private long timeOut = 0;
	
	public ProductConfig(int accessKindParam,
						 String productCodeParam,
						 int availabilityKindParam,
						 String keepAliveAPIParam,
						 String serverNameParam,
						 String messageCodeParam,
						 int maxFailsAllowedParam,
						 long keepAliveIntervalParam,
						 int maxThreadsAllowedParam,
						 String installationIdParam,
						 long timeOutParam
						 ) throws IllegalProductOperationException
    {
        // Only the numeric settings are range-checked; codes and strings may be empty or null. For
        // example, keepAliveInterval 0 or accessKind 4 is rejected. An out-of-range access kind
        // shows up in the error text as "NO ACCESS (DEFAULT)" rather than as its number.
        if
        (
            (accessKindParam < 0 || accessKindParam > 3) || (availabilityKindParam < 1 || availabilityKindParam > 3) ||
            maxFailsAllowedParam < 0 || keepAliveIntervalParam < 1 || timeOutParam < 0
        )
        {
            throw new IllegalProductOperationException("Invalid parameter : " + "accessKind[0..3]:" + getAccessKindString(accessKindParam) + " availabilityKind[1..3]:" + availabilityKindParam + " maxFailsAllowed[0..N]:" + maxFailsAllowedParam + " keepAliveInterva[1..N]:" + keepAliveIntervalParam + " timeOut[0..N]:" + timeOutParam);
        }

        accessKind = accessKindParam;
        productCode = productCodeParam;
		availabilityKind = availabilityKindParam;
		keepAliveAPI = keepAliveAPIParam;
		serverName = serverNameParam;
		messageCode = messageCodeParam;
		maxFailsAllowed = maxFailsAllowedParam;
		keepAliveInterval = keepAliveIntervalParam;
		maxThreadsAllowed = maxThreadsAllowedParam;
		installationId = installationIdParam;
		timeOut = timeOutParam;
	}
	
	/**
	 * Any code other than 1, 2 or 3 maps to "UNKNOWN".
	 */
	public static String getAvailabilityKindString(int kind)
	{
		String retVal;
		
		switch (kind)
		{
			case AVAILABLE_KIND:	
				retVal = "AVAILABLE";
				break;
			case TIMED_KIND:
				retVal = "TIMED";
				break;
			case REGULAR_KIND:
				retVal = "REGULAR";
				break;
			default:
				retVal = "UNKNOWN";
		}

		return retVal;
	}
	
	/**
	 * Out-of-range codes produce the same text as NO_ACCESS.
	 */
	public static String getAccessKindString(int kind)
	{
		String retVal;
		
		switch (kind)
		{
			case NO_ACCESS:
				retVal = "NO ACCESS (DEFAULT)";
				break;
			case HOSTNAME_ACCESS:
				retVal = "HOSTNAME_ACCESS";
				break;
			case FOCAL_ACCESS:
				retVal = "FOCAL_ACCESS";
				break;
			case INSTALLATION_ACCESS:
				retVal = "INSTALLATION_ACCESS";
				break;
			default:
				retVal = "NO ACCESS (DEFAULT)";
		}

		return retVal;
	}

	/**
	 * Always-available product: no access, no failure limit, an interval of 1 and no timeout.
	 */
	public ProductConfig(String productCodeParam,
						 int maxThreadsAllowedParam
						 ) throws IllegalProductOperationException
	{
		this(0, productCodeParam, AVAILABLE_KIND, "", "", "", 0, 1, maxThreadsAllowedParam, "", 0);
	}

	/**
	 * TIMED product: no access and no keep-alive request data; only the failure limit and the
	 * retry interval matter.
	 */
	public ProductConfig(String productCodeParam,
						 int maxFailsAllowedParam,
						 long keepAliveIntervalParam,
						 int maxThreadsAllowedParam
							) throws IllegalProductOperationException
	{
		this(0, productCodeParam, TIMED_KIND, "", "", "", maxFailsAllowedParam, keepAliveIntervalParam, maxThreadsAllowedParam, "", 0);
	}

	/**
	 * REGULAR product, with all the keep-alive request settings taken from the caller.
	 */
	public ProductConfig(int accessKindParam,
						 String productCodeParam,
						 String keepAliveAPIParam,
						 String serverNameParam,
						 String messageTreeCodeParam,
						 int maxFailsAllowedParam,
						 long keepAliveIntervalParam,
						 int maxThreadsAllowedParam,
						 String installationIdParam,
						 long timeOutParam	
						 ) throws IllegalProductOperationException
	{
		this(accessKindParam, productCodeParam, REGULAR_KIND, keepAliveAPIParam, serverNameParam, messageTreeCodeParam, maxFailsAllowedParam, keepAliveIntervalParam, maxThreadsAllowedParam, installationIdParam, timeOutParam);
	}

	public int getAccessKind()
	{
		return accessKind;
	}

	public String getCode()
	{
		return productCode;
	}

	public int getAvailabilityKind()
	{
		return availabilityKind;
	}

	public String getServerName()
	{
		return serverName;
	}

	public String getMessageCode()
	{
		return messageCode;
	}

	public String getKeepAliveAPI()
	{
		return keepAliveAPI;
	}

	public int getMaxFailsAllowed()
	{
		return maxFailsAllowed;
	}

	public long getKeepAliveInterval()
	{
		return keepAliveInterval;
	}

	public int getMaxThreadsAllowed()
	{
		return maxThreadsAllowed;
	}

	public long getTimeOut()
	{
		return timeOut;
	}

	public String getInstallationId()
	{
		return installationId;
	}

} // End of ProductConfig
