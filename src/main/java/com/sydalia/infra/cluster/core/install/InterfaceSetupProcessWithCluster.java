/*
 * Names the setup parameters used by cluster-aware setup processes; "is-cluster",
 * "instance-identifier" and "cluster-another-instance" match the keys that ClusterName reads.
 */
package com.sydalia.infra.cluster.core.install;

public interface InterfaceSetupProcessWithCluster
{
	public static final String PARAMETER_CLUSTER_ANOTHER_INSTANCE = "cluster-another-instance";
	public static final String PARAMETER_CLUSTER_NAME = "cluster-name";
	public static final String PARAMETER_IS_CLUSTER = "is-cluster";
	public static final String PARAMETER_IS_ADVANCED_EDIT = "is-advanced-edit";
	public static final String PARAMETER_INSTANCE_IDENTIFIER = "instance-identifier";
	public static final String PARAMETER_CLUSTER_AUTO_UNINSTALL = "cluster-auto-uninstall";
	public static final String PARAMETER_CLUSTER_JOIN = "cluster-join";
}
