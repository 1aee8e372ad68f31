/*
 * Plain holder for an environment's type, database type, connected environment name and list of
 * application tiers, with public fields and no behavior.
 */
package com.sydalia.insight.tac;

import java.util.ArrayList;

class Environment {
	 public String envType;
	 public ArrayList apptiers;
	 public String dbType;
	 public String connectedStcEnvironment;
	 
	 
}
