package com.sydalia.pw.gui;

import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.InfraException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Serves the data store browser (infra.swing.dbview, service pw-bdb-browse) from the warehouse: the
 * technologies of its instances, the instances (contexts) of a technology, the tables that hold data
 * of an instance, the partitions of a table (ALL, the whole table, when it has none) and the rows of
 * a partition. Each level is a query of ps_pw_predefined_queries.xml and its answer is the
 * retriever's rowsets; a table must be one of the warehouse's definitions.
 */
public class BdbBrowse implements ServerClassInterface
{
	private static final String QUERIES_FILE = "ps_pw_predefined_queries.xml";
	private static final String WHOLE_TABLE = "ALL";

	public void serverClassFunction(ServerClassDataInterface myData) throws Exception
	{
		Element request = myData.getXml().getRootElement();
		String id = request.getAttributeValue("id");
		List<BindVariable> variables = new ArrayList<BindVariable>();
		Map<String, String> parameters = new HashMap<String, String>();
		String query;
		if ("TECHNOLOGIES".equals(id))
		{
			query = "bdb_technologies";
		}
		else if ("CONTEXTS".equals(id))
		{
			query = "bdb_contexts";
			variables.add(new BindVariable(1, request.getAttributeValue("tech-code"), "string"));
		}
		else if ("TABLES".equals(id))
		{
			query = "bdb_tables";
			variables.add(new BindVariable(1, request.getAttributeValue("context"), "integer"));
		}
		else if ("PARTITIONS".equals(id))
		{
			query = "bdb_partitions";
			variables.add(new BindVariable(1, request.getAttributeValue("table"), "string"));
			variables.add(new BindVariable(2, request.getAttributeValue("context"), "integer"));
			variables.add(new BindVariable(3, request.getAttributeValue("table"), "string"));
			variables.add(new BindVariable(4, request.getAttributeValue("context"), "integer"));
		}
		else if ("ROWS".equals(id))
		{
			// only a table of the warehouse's definitions is read; any other name is refused here
			Table table = DdmlFilesReader.getInstance("pw").getTable(request.getAttributeValue("table"), true);
			String partition = request.getAttributeValue("partition");
			parameters.put("table", table.getName());
			parameters.put("instance_column", table.getShortcut() + "_PWII_INSTANCE_ID");
			variables.add(new BindVariable(1, request.getAttributeValue("context"), "integer"));
			if (WHOLE_TABLE.equals(partition) || !(table instanceof StatisticsTable))
			{
				query = "bdb_rows";
			}
			else
			{
				query = "bdb_partition_rows";
				parameters.put("time_column", table.getShortcut() + "_TIMESTAMP");
				for (int i = 2; i <= 7; i += 3)
				{
					variables.add(new BindVariable(i, table.getName(), "string"));
					variables.add(new BindVariable(i + 1, partition, "string"));
					variables.add(new BindVariable(i + 2, request.getAttributeValue("context"), "integer"));
				}
			}
		}
		else
		{
			throw new InfraException(null, "unknown data store browse request (" + id + ")");
		}
		QueriesBuilder qb = new QueriesBuilder("pw", true);
		qb.addPreDefinedRequest(id, query, QUERIES_FILE, null, parameters, variables);
		myData.putXml(qb.runRequestInFocal());
	}
}
