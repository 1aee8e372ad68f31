/*
 * Base for consumers of the newer package format. handle walks the package's tables in order and
 * passes each table named "smartlink" to the subclass's sendData. A table named "availability"
 * ends the scan at once, so any tables after it are not handled. The protected fields let
 * subclasses create their collector on first use.
 */
package com.sydalia.insight.shared.stc.consumer;

import com.sydalia.insight.shared.stc.SmartlinkCollector;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.thin.InterfaceConsumerWorkerNew;
import com.sydalia.shared.util.thin.InterfaceThinPackageNew;
import com.sydalia.shared.util.thin.InterfaceThinTable;

public abstract class AbstractSmarlinkConsumer implements InterfaceConsumerWorkerNew {
	protected String technology;
	protected SmartlinkCollector smartlinkCollectorObj;
	protected String filesPath;

	protected abstract void sendData(InterfaceThinPackageNew data, InterfaceThinTable smartlinkTable) throws PssInternalException;

	public AbstractSmarlinkConsumer(String technology, String filesPath) {
		this.technology = technology;
		this.filesPath = filesPath;
	}

	@Override
	public void handle(InterfaceThinPackageNew data) throws Exception {
		for (int tableIndex = 0; tableIndex < data.getDataAsTables().getTables().size(); tableIndex++) {
			InterfaceThinTable table = data.getDataAsTables().getTables().get(tableIndex);
			if (table.getName().equals("availability")) {
				return;
			}
			if (table.getName().equals("smartlink")) {
				sendData(data, table);
			}
		}
	}
}
