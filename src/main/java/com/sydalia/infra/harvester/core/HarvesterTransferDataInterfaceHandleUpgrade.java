/*
 * Adds the delete-only flag for servers that are not upgraded to a transfer.
 */
package com.sydalia.infra.harvester.core;

public interface HarvesterTransferDataInterfaceHandleUpgrade extends HarvesterTransferDataInterface {

	boolean getNonUpgradedServerDeleteOnly();

}
