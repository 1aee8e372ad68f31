package com.sydalia.oracle.shared.tuner;

/**
 * 
 * UpdateDALIfc should be implemented by classes that handles IO through DAL to update
 * a {@link RecordSet}.
 */
public interface UpdateDALIfc
{

	/**
	 * Any failure in the update is passed on to the caller as an exception.
	 */
	void execute(RecordSet rs) throws Exception;

}
