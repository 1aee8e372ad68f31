/*
 * Fixed priority values used to sort the installers of a setup run. InstallerProcess compares
 * these values and, in uninstall mode, negates them through reverse() unless an override is set.
 * Because the constructor is private, the only instances are these constants and their reversals.
 * Values are grouped in bands: INSTALL_LAST and the control-agent steps sit at about 79000 to
 * 81000; post-commit install work at 71000 to 79100; commit install at 62000 to 68000; install at
 * 51000 to 57000; uninstall commit at 40000 to 47000; file transfer and server steps at 11000 to
 * 20000; and three negative values sit at the bottom.
 */
package com.sydalia.infra.setup.core.installers;

import com.sydalia.infra.setup.core.types.Priority;

public class InstallerPriority extends Priority
{
	/**
	 * The highest value of all, and 1000 above UNINSTALL_FIRST.
	 */
	public static final InstallerPriority INSTALL_LAST = 							new InstallerPriority(81000); 
	public static final InstallerPriority UNINSTALL_FIRST = 						new InstallerPriority(80000);
	public static final InstallerPriority CONTROL_AGENTS_OTHER = 					new InstallerPriority(79530);
	public static final InstallerPriority CONTROL_AGENTS_FOCALS = 					new InstallerPriority(79520);
	public static final InstallerPriority CONTROL_AGENTS_PW = 						new InstallerPriority(79510);

	/**
	 * Post-commit install steps; within this band the _HIGH, _INFORM and _SYNC variants use
	 * smaller numbers than _LOW and _NORMAL.
	 */
	public static final InstallerPriority INSTALL_AFTER_ACTION_ITEMS = 				new InstallerPriority(79100);	
	public static final InstallerPriority COMMIT_INSTALL_ACTION_ITEMS = 			new InstallerPriority(79000);
	public static final InstallerPriority UNINSTALL_ADD_ACTION_ITEMS = 				new InstallerPriority(78000);
	public static final InstallerPriority POST_COMMIT_INSTALL_LOW = 				new InstallerPriority(75000);
	public static final InstallerPriority POST_COMMIT_INSTALL_NORMAL = 				new InstallerPriority(74000);
	public static final InstallerPriority POST_COMMIT_INSTALL_HIGH = 				new InstallerPriority(73000);
	public static final InstallerPriority POST_COMMIT_INSTALL_INFORM = 				new InstallerPriority(72000);
	public static final InstallerPriority POST_COMMIT_INSTALL_AFTER_SYNC = 			new InstallerPriority(71500);
	public static final InstallerPriority POST_COMMIT_INSTALL_SYNC = 				new InstallerPriority(71000);

	public static final InstallerPriority COMMIT_INSTALL_ADD_ON = 					new InstallerPriority(68000);
	public static final InstallerPriority COMMIT_INSTALL_CONNECTION = 				new InstallerPriority(66000);
	public static final InstallerPriority COMMIT_INSTALL_COLLECTOR = 				new InstallerPriority(64000);
	public static final InstallerPriority COMMIT_INSTALL_INSTANCE = 				new InstallerPriority(63000);
	public static final InstallerPriority COMMIT_INSTALL_FOCAL = 					new InstallerPriority(62000);

	public static final InstallerPriority INSTALL_LOWEST = 							new InstallerPriority(57000);
	public static final InstallerPriority INSTALL_BELOW_LOW = 						new InstallerPriority(56000);
	public static final InstallerPriority INSTALL_LOW = 							new InstallerPriority(55000);
	public static final InstallerPriority INSTALL_BELOW_NORMAL = 					new InstallerPriority(54000);
	public static final InstallerPriority INSTALL_NORMAL = 							new InstallerPriority(53000);
	public static final InstallerPriority INSTALL_ABOVE_NORMAL =					new InstallerPriority(52000);
	public static final InstallerPriority INSTALL_HIGH = 							new InstallerPriority(51000);

	/**
	 * Uninstall commit steps, in the 40000 to 47000 band.
	 */
	public static final InstallerPriority PRE_COMMIT_UNINSTALL = 					new InstallerPriority(47000);
	public static final InstallerPriority COMMIT_UNINSTALL_FIRST = 					new InstallerPriority(46000);
	public static final InstallerPriority COMMIT_UNINSTALL_COLLECTOR = 				new InstallerPriority(45000);
	public static final InstallerPriority COMMIT_UNINSTALL_INSTANCE = 				new InstallerPriority(44000);
	public static final InstallerPriority COMMIT_UNINSTALL_FOCAL = 					new InstallerPriority(43500);
	public static final InstallerPriority COMMIT_UNINSTALL_FRAMEWORK_FOCAL = 		new InstallerPriority(43000);
	public static final InstallerPriority POST_COMMIT_UNINSTALL = 					new InstallerPriority(42000);
	public static final InstallerPriority POST_COMMIT_UNINSTALL_SYNC = 				new InstallerPriority(41000);
	public static final InstallerPriority POST_COMMIT_UNINSTALL_INFORM = 			new InstallerPriority(40000);
	public static final InstallerPriority FILE_TRANSFER =				 			new InstallerPriority(20000);
	
	public static final InstallerPriority INSTALL_SERVER_REMOTE = 					new InstallerPriority(14000);
	public static final InstallerPriority COMMIT_INSTALL_BA = 						new InstallerPriority(13000);
	public static final InstallerPriority COMMIT_UNINSTALL_BA = 					new InstallerPriority(12000);
	public static final InstallerPriority INSTALL_SERVER = 							new InstallerPriority(11000);
	
	/**
	 * The only negative constants. reverse() turns them into 90000, 91000 and 92000, which are
	 * larger than INSTALL_LAST's 81000.
	 */
	public static final InstallerPriority COMMIT_UNINSTALL_ACTION_ITEMS = 			new InstallerPriority(-90000);
	public static final InstallerPriority UNINSTALL_DETACH =						new InstallerPriority(-91000);
	public static final InstallerPriority UNINSTALL_LAST =							new InstallerPriority(-92000);
	


	/**
	 * Integer literals are widened to float, and every value here is far below 2^24, so each is
	 * represented exactly.
	 */
	private InstallerPriority(float p_priority)
	{
		super(p_priority);
	}

	/**
	 * Returns a new object on each call, so a reversed priority never shares identity with a
	 * constant. For example, COMMIT_UNINSTALL_FOCAL (43500) becomes -43500; compare these by
	 * value.
	 */
	public InstallerPriority reverse()
	{
		return new InstallerPriority(-getPriority());
	}
}
