/*
 * Maps old region ids, given as strings, to region ids in the current region table by way of a
 * two-letter region code. A fixed table links each old id to a code, and the constructor loads the
 * database's region rows into the inherited _map keyed by code, so both steps finish before any
 * lookup. Both getNewValue forms do the same two-step lookup and never generate or store a value.
 */
package com.sydalia.portal.upgrade.v9.util;

import com.sydalia.portal.data.utility.LiferayDBUtil;
import com.sydalia.portal.upgrade.util.MemoryValueMapper;
import com.sydalia.portal.upgrade.util.ValueGenerator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class RegionIdMapper extends MemoryValueMapper {
	/**
	 * RegionIdMapper constructor.
	 */
	public RegionIdMapper() {
		super();
		// init runs in the constructor, so building a mapper opens a database connection and reads
		// the whole region table.
		this.init();
	}

	/**
	 * RegionIdMapper constructor.
	 * 
	 * @param exceptions
	 *            java.util.Set
	 */
	public RegionIdMapper(Set<Object> exceptions) {
		super(exceptions);
		this.init();
	}

	private void init() {
		// The fixed table doesn't depend on the database, so it is filled even when the query
		// below fails.
		this.initV22RegionMap();

		LiferayDBUtil dbUtil = null;
		try {
			dbUtil = new LiferayDBUtil();

			ResultSet rs = dbUtil.executeQuery(this.getSqlQuery());

			// A later row with the same regionCode overwrites an earlier one, so each code keeps
			// the last id read.
			while (rs.next())
				this._map.put(rs.getString("regionCode"), new Long(
						rs.getLong("regionId")));

		} catch (SQLException e) {
			// Failures are only logged: the mapper is still built, and lookups for codes that were
			// not loaded return null.
			RegionIdMapper.m_logger.error("Error initialize RegionIdMapper", e);
		} catch (NamingException e) {
			RegionIdMapper.m_logger.error("Error initialize RegionIdMapper", e);
		} finally {
			if (dbUtil != null)
				dbUtil.closeConnection();
		}
	}

	/**
	 * Keys are the strings "1" to "52", so an old id passed as an Integer or Long finds no entry.
	 */
	private void initV22RegionMap() {
		this._v22RegionMap.put("1", "AL");
		this._v22RegionMap.put("2", "AK");
		this._v22RegionMap.put("3", "AZ");
		this._v22RegionMap.put("4", "AR");
		this._v22RegionMap.put("5", "CA");
		this._v22RegionMap.put("6", "CO");
		this._v22RegionMap.put("7", "CT");
		this._v22RegionMap.put("8", "DE");
		this._v22RegionMap.put("9", "DC");
		this._v22RegionMap.put("10", "FL");
		this._v22RegionMap.put("11", "GA");
		this._v22RegionMap.put("12", "HI");
		this._v22RegionMap.put("13", "ID");
		this._v22RegionMap.put("14", "IL");
		this._v22RegionMap.put("15", "IN");
		this._v22RegionMap.put("16", "IA");
		this._v22RegionMap.put("17", "KS");
		this._v22RegionMap.put("18", "KY");
		this._v22RegionMap.put("19", "LA");
		this._v22RegionMap.put("20", "ME");
		this._v22RegionMap.put("21", "MD");
		this._v22RegionMap.put("22", "MA");
		this._v22RegionMap.put("23", "MI");
		this._v22RegionMap.put("24", "MN");
		this._v22RegionMap.put("25", "MS");
		this._v22RegionMap.put("26", "MO");
		this._v22RegionMap.put("27", "MT");
		this._v22RegionMap.put("28", "NE");
		this._v22RegionMap.put("29", "NV");
		this._v22RegionMap.put("30", "NH");
		this._v22RegionMap.put("31", "NJ");
		this._v22RegionMap.put("32", "NM");
		this._v22RegionMap.put("33", "NY");
		this._v22RegionMap.put("34", "NC");
		this._v22RegionMap.put("35", "ND");
		this._v22RegionMap.put("36", "OH");
		this._v22RegionMap.put("37", "OK");
		this._v22RegionMap.put("38", "OR");
		this._v22RegionMap.put("39", "PA");
		this._v22RegionMap.put("40", "PR");
		this._v22RegionMap.put("41", "RI");
		this._v22RegionMap.put("42", "SC");
		this._v22RegionMap.put("43", "SD");
		this._v22RegionMap.put("44", "TN");
		this._v22RegionMap.put("45", "TX");
		this._v22RegionMap.put("46", "UT");
		this._v22RegionMap.put("47", "VT");
		this._v22RegionMap.put("48", "VA");
		this._v22RegionMap.put("49", "WA");
		this._v22RegionMap.put("50", "WV");
		this._v22RegionMap.put("51", "WI");
		this._v22RegionMap.put("52", "WY");
	}

	private String getSqlQuery() {
		return SQL_STATEMENT;
	}

	@Override
	public Object getNewValue(Object regionId) throws Exception {
		// Example: old id "5" gives code "CA", then the regionId stored under "CA" is returned; an
		// unknown id or code gives null.
		String regionCode = this._v22RegionMap.get(regionId);
		return this._map.get(regionCode);
	}

	/**
	 * Look up the new region id through the old region's code; no new value is
	 * generated.
	 * 
	 * @param regionId
	 *            Object
	 * @param generator
	 *            ValueGenerator
	 */
	@Override
	public Object getNewValue(Object regionId, ValueGenerator generator)
			throws Exception {
		// The generator is never called and the exceptions set isn't checked, so an unknown id
		// returns null, not a new value.
		String regionCode = this._v22RegionMap.get(regionId);
		Object value = this._map.get(regionCode);

		return value;
	}

	/**
	 * Only regionId and regionCode are read; the code column becomes the key in _map.
	 */
	private static final String SQL_STATEMENT = "SELECT regionId , regionCode FROM region";

	private static final Logger m_logger = Logger
			.getLogger(RegionIdMapper.class.getName());

	/**
	 * Old id as a string to region code; filled once in init and only read afterwards.
	 */
	private Map<String, String> _v22RegionMap = new HashMap<String, String>();
}
