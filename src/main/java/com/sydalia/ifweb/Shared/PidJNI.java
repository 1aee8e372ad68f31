package com.sydalia.ifweb.Shared;

/**
 * Gives the id of the current process, which tags the web agent's log records and instance
 * context. The JDK reports the id itself (ProcessHandle), so no native library has to be found
 * under the i3 root for it.
 */
public class PidJNI {

	private static PidJNI instance = null;

	private final String pid;

	private PidJNI(String pid) {
		this.pid = pid;
	}

	/**
	 * The process id is the same for every instance folder of this process, so one object is
	 * shared.
	 * @param i3Root the installation root of the agent
	 * @param instanceFolder the instance folder (id or name) under the i3 root
	 * @return the shared object, or null when the platform cannot report the process id
	 */
	public static synchronized PidJNI getInstance(String i3Root, String instanceFolder) {
		if (instance == null) {
			try {
				instance = new PidJNI(String.valueOf(ProcessHandle.current().pid()));
			} catch (UnsupportedOperationException e) {
				return null;
			}
		}
		return instance;
	}

	public String getPid() {
		return pid;
	}
}
