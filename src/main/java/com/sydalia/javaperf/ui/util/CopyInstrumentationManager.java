/*
 * Coordinates one copy-instrumentation operation at a time through static state guarded by a
 * single lock. A caller first creates the operation with its source JVM details, then adds
 * targets, optionally sets the apply-immediately flag, and finally runs it on a new thread.
 * Status, results, progress and cancellation queries delegate to the current CopyOperation and
 * answer false or an empty string while none has been created. Every method synchronizes on the
 * singleton instance, so checks and updates of the shared operation and thread fields do not
 * interleave.
 */
package com.sydalia.javaperf.ui.util;

import com.sydalia.javaperf.trace.Trace;

import javax.servlet.http.HttpServletRequest;

/* Handles management of a single Copy Instrumentation operation */

public class CopyInstrumentationManager {
	/**
	 * Serves both as the returned singleton and as the monitor every static method locks on.
	 */
	private static final CopyInstrumentationManager _manager = new CopyInstrumentationManager();
    private static CopyOperation _operation = null;
	private static Thread _thread = null;
	private static String _src_host = null;
	private static String _src_port = null;
	private static String _src_jvmid = null;
	/**
	 * Codes passed into CopyException so callers can tell apart an internal error, a refused
	 * overlapping copy and a cancel request with nothing running.
	 */
	static final int CODE_INTERNAL_ERROR = 0;
	static final int CODE_COPY_IN_PROGRESS = 102;
	static final int CODE_COPY_CANCELLED = 101;
    
	static final String STATUS_IDLE = "copy_idle";
	static final String STATUS_CREATING = "creating_source_pkg";
	static final String STATUS_GETTING = "getting_source_pkg";
	static final String STATUS_COPYING = "copying_source_pkg_to_targets";
	static final String STATUS_DEPLOYING = "deploying_source_pkg_on_targets";
	static final String STATUS_DONE = "done";
	static final String STATUS_APPLYING_CONDITIONAL = "applying_instrumentation_immediately";
	static final String STATUS_CANCELLED = "cancelled";
	
	
    public static final int V751_BuildNumber = 7805;
    public static final String begin_DetectVersion="<runDetectVersion>";
    public static final String end_DetectVersion="</runDetectVersion>";	

    private static Trace trace = Trace.getInstance(CopyInstrumentationManager.class);
    
	private CopyInstrumentationManager() {
	}
	
	public static CopyInstrumentationManager getManager() {
		synchronized (_manager) {
			return _manager;
		}
	}
	
	/**
	 * Counts an operation as busy if it reports either in-progress or running; methods below call
	 * this while already holding the same lock, which Java monitors allow.
	 */
	public static boolean isCopyInProgress() {
		synchronized(_manager){
            if (_operation==null)
                return false;
            return _operation.isCopyInProgress() || _operation.isCopyRunning();
		}
	}
	
	public static boolean isCopyCancelled() {
		synchronized(_manager){
            if (_operation==null)
                return false;
			return _operation.isCopyCancelled();
		}
	}
	
	public static String getCopyStatus() {
		synchronized(_manager){
            if (_operation==null)
                return "";
			return _operation.getCopyStatus();
		}
	}
	
	public static String getCopyResults() {
		synchronized(_manager){
            if (_operation==null)
                return "";
			return _operation.getCopyResults();
		}
	}
	
	/**
	 * Does nothing if no operation was ever created, but throws with the cancelled code when one
	 * exists and is not busy; otherwise it only sets the operation's cancel flag rather than
	 * stopping the thread.
	 */
	public static void cancelCopy() throws CopyException {
		synchronized(_manager){
            if (_operation==null)
                return;
			if(!isCopyInProgress())
				throw new CopyException(CODE_COPY_CANCELLED, "Copy operation is not currently running");
			else
				_operation.setCopyCancel(true);
		}	    
	}

	/**
	 * The flag can only change before the operation starts running; like cancel, it is silently
	 * ignored when no operation exists.
	 */
	public static void setApplyImmediatelyCopyOperation(boolean v) throws CopyException {
	    synchronized(_manager) {
            if (_operation==null)
                return;
	        if (_operation.isCopyRunning())
	            throw new CopyException(CODE_COPY_IN_PROGRESS, "Copy operation is currently running. Set apply immediately before running.");
            _operation.setApplyImmediately(v);
	    }
	}
	
	/**
	 * Replaces any previous operation that is no longer busy; creation is refused while the
	 * current one is still busy.
	 */
	public static void createCopyOperation(HttpServletRequest req, String src_host, int src_port, String src_jvmid, String src_vendor_version,
	        boolean enable_copy_adaptive_files, boolean enable_copy_statistics, boolean isV75orlater, int build_number) throws CopyException {
		synchronized(_manager){
			if(isCopyInProgress())
				throw new CopyException(CODE_COPY_IN_PROGRESS, "Copy operation is currently being configured.");
			else
	            _operation = new CopyOperation(req, src_host, src_port, src_jvmid, src_vendor_version, enable_copy_adaptive_files, enable_copy_statistics, isV75orlater, build_number);
		}	    

	}
	
	public static void addCopyOperationTargets(String host, int port, String jvmid, String vendor_version, boolean isV75orlater){
		synchronized(_manager){
		    _operation.addTarget(host, port, jvmid, vendor_version, isV75orlater);
		}
	}
	
	public static void addResult(String host, int port, String jvmid, String result){
		synchronized(_manager){
		    _operation.addResult(host, port, jvmid, result);
		}
	}
	
	public static void runCopyOperation() throws CopyException {
		synchronized(_manager){
            if (_operation==null)
                throw new CopyException(CODE_INTERNAL_ERROR, "Cannot run copy without a pre-configured copy operation ");
			// The copy runs on its own thread so the request returns at once; a second call while
			// that thread is still alive is refused.
			if (_thread != null && _thread.isAlive())
				throw new CopyException(CODE_COPY_IN_PROGRESS, "Copy operation is currently running.");
			// The operation object itself is the Runnable, so its state stays reachable for status
			// queries after the thread starts.
			Thread action = new Thread(_operation);
			action.start();
			_thread = action;
		}
	}
}
