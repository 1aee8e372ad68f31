package com.sydalia.ifweb.ivp.function;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.ifweb.ivp.AbstractResult;
import com.sydalia.ifweb.ivp.Function;
import com.sydalia.ifweb.ivp.Result;

/**
 * AbstractFunction class
 */
public abstract class AbstractFunction implements Function {
	protected Result result = null;

	protected int errResource;

	protected String errDescription;

	/**
	 * init method
	 * 
	 * @param conf the conf (interface interFace)
	 */
	public void init(Conf conf) throws Exception {
		// The long is narrowed to int, so values beyond the int range wrap.
		errResource = (int) conf.getLong("error-resource");
		errDescription = conf.getString("error-description");
	}

	/**
	 * processResult method
	 * 
	 * @param ok
	 * @return The result
	 */
	public Result processResult(boolean ok) {
		// Success always reuses the shared Result.OK; any params a subclass adds stay on it across
		// functions.
		result = ok ? Result.OK : Result.failed(errResource, errDescription);
		return result;
	}

	/**
	 * getResult method
	 * 
	 * @return The result
	 */
	public Result getResult() {
		return result;
	}

	public AbstractResult check(Object param)
	{
		// By default the argument is ignored; subclasses that need the instance name override
		// this.
		return check();
	}

	/**
	 * Wraps the throwable in a one-element array, the shape the Logger calls with arguments
	 * expect.
	 */
	public static Object[] exceptionToArr(Throwable e) {
    	Object[] objArray = new Object[1];
		objArray[0] = e;
		return objArray;
    }
	
} // AbstractFunction class
