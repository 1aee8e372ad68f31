/*
 * Builds lists of instance dependencies from named queries in one queries file, where each
 * dependency pairs a major and a minor instance with their translated ids and a proxy. Each loader
 * binds at most one parameter and passes the query to loadByQuery, which walks the rows and builds
 * every dependency from id-only objects. The filter and projection methods work on a list that is
 * already loaded and return new lists in the same order, leaving this list unchanged.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class DbInstanceDependencies extends LinkedList<DbInstanceDependency> {
	private static final String QUERIES_FILE = "in_db_instance_dependencies.xml";

	private static DbInstanceDependencies loadByQuery(I3DbQuery query) throws PssInternalException {
		DbInstanceDependencies dbInstanceDependencies = new DbInstanceDependencies();

		// Each row must hold all five integer columns. The instances and the proxy are created
		// from their ids alone with addMode false, so none of their other details are read here.
		while (query.skipToNextRow()) {
			int minorId = query.getCurrentRowColumnValueAsInteger(DbInstanceDependency.MINOR);
			int majorId = query.getCurrentRowColumnValueAsInteger(DbInstanceDependency.MAJOR);
			int minorTid = query.getCurrentRowColumnValueAsInteger(DbInstanceDependency.MINOR_TID);
			int majorTid = query.getCurrentRowColumnValueAsInteger(DbInstanceDependency.MAJOR_TID);
			int proxyId = query.getCurrentRowColumnValueAsInteger(DbInstanceDependency.PROXY);

			DbInstance major = new DbInstance(majorId, false);
			DbInstance minor = new DbInstance(minorId, false);
			DbProxy proxy = new DbProxy(proxyId, false);

			// Passing both translated ids and the proxy uses the six-argument constructor, which
			// does not ask the instances for their translated ids or proxy as the three-argument
			// one does.
			DbInstanceDependency dbInstanceDependency = new DbInstanceDependency(major, minor, majorTid, minorTid, proxy, false);
			dbInstanceDependencies.add(dbInstanceDependency);
		}

		return dbInstanceDependencies;
	}

	public static DbInstanceDependencies loadByMajorInstance(DbInstance dbMajorInstance) throws PssInternalException {
		Parameters queryParameters = new Parameters();
		I3DbQuery query = null;

		// Only the major instance id is bound, under the same MAJOR name that loadByQuery reads as
		// a column.
		queryParameters.setParameter(DbInstanceDependency.MAJOR, dbMajorInstance.getId());
		query = new I3DbQuery("GetInstanceDependeciesByMajorInstance", DbInstanceDependencies.QUERIES_FILE, queryParameters);

		return loadByQuery(query);
	}

	public static DbInstanceDependencies loadByMinorInstance(DbInstance dbMinorInstance) throws PssInternalException {
		Parameters queryParameters = new Parameters();
		I3DbQuery query = null;

		queryParameters.setParameter(DbInstanceDependency.MINOR, dbMinorInstance.getId());
		query = new I3DbQuery("GetInstanceDependeciesByMinorInstance", DbInstanceDependencies.QUERIES_FILE, queryParameters);

		return loadByQuery(query);
	}

	public static DbInstanceDependencies loadAll() throws PssInternalException {
		I3DbQuery query = null;

		query = new I3DbQuery("GetAll", DbInstanceDependencies.QUERIES_FILE);

		return loadByQuery(query);
	}

	public DbInstanceDependencies filterByMajorTechnology(TechnologyCode technologyCode) throws PssInternalException {
		// The code is first resolved to a DbTechnology with mandatory set to true, and then the
		// overload below compares technology codes.
		return this.filterByMajorTechnology(DbTechnology.loadByCode(technologyCode, true));
	}

	public DbInstanceDependencies filterByMajorTechnology(DbTechnology dbTechnology) throws PssInternalException {
		DbInstanceDependencies filtered = new DbInstanceDependencies();

		for (DbInstanceDependency dbInstanceDependency : this) {
			// Each major instance reports its technology code, which is matched with equals. For
			// example, filtering three dependencies whose majors have codes A, B and A by A keeps
			// the first and the third, in that order.
			if (dbInstanceDependency.getMajorInstance().getTechnologyCode().equals(dbTechnology.getTechnologyCode())) {
				filtered.add(dbInstanceDependency);
			}
		}
		return filtered;
	}

	public DbInstanceDependencies filterByMinorTechnology(TechnologyCode technologyCode) throws PssInternalException {
		return this.filterByMinorTechnology(DbTechnology.loadByCode(technologyCode, true));
	}

	public DbInstanceDependencies filterByMinorTechnology(DbTechnology dbTechnology) throws PssInternalException {
		DbInstanceDependencies filtered = new DbInstanceDependencies();

		for (DbInstanceDependency dbInstanceDependency : this) {
			if (dbInstanceDependency.getMinorInstance().getTechnologyCode().equals(dbTechnology.getTechnologyCode())) {
				filtered.add(dbInstanceDependency);
			}
		}
		return filtered;
	}

	public DbInstances getMajorInstances() throws PssInternalException {
		DbInstances instances=new DbInstances();
		for(DbInstanceDependency dbInstanceDependency:this){
			// One instance is added for each dependency, so a major shared by several dependencies
			// is added once for each of them.
			instances.add(dbInstanceDependency.getMajorInstance());
		}
		return instances;
	}

	public DbInstances getMinorInstances() throws PssInternalException {
		DbInstances instances=new DbInstances();
		for(DbInstanceDependency dbInstanceDependency:this){
			instances.add(dbInstanceDependency.getMinorInstance());
		}
		return instances;
	}
}
