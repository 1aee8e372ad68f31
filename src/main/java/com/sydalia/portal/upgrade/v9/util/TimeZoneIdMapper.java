package com.sydalia.portal.upgrade.v9.util;

import com.sydalia.portal.upgrade.util.MemoryValueMapper;
import com.sydalia.portal.upgrade.util.ValueGenerator;

import java.util.Set;

/**
 * TimeZone id mapper. Provides mapping from legacy abbreviated time zone ids to
 * region based time zone ids. Unknown ids are returned unchanged.
 */
public class TimeZoneIdMapper extends MemoryValueMapper {

  public TimeZoneIdMapper() {

    init();
  }

  public TimeZoneIdMapper(final Set<Object> exceptions) {
    super(exceptions);
    init();
  }

  /**
   * Keys are case sensitive and compared exactly, so "pst" is not mapped.
   */
  private void init() {
    // Legacy abbreviated formats
    _map.put("AST", "America/Anchorage"); // Alaska Standard Time
    _map.put("PST", "America/Los_Angeles"); // Pacific Standard Time
    _map.put("MST", "America/Denver"); // Mountain Standard Time
    _map.put("CST", "America/Chicago"); // Central Standard Time
    _map.put("EST", "America/New_York"); // Eastern Standard Time
    _map.put("PRT", "America/Puerto_Rico"); // Puerto Rico and US Virgin Islands Time
    _map.put("CNT", "America/St_Johns"); // Canada Newfoundland Time
    _map.put("BET", "America/Sao_Paulo"); // Brazil Eastern Time
    // GMT maps to UTC, not to a region, because it has no daylight saving rule.
    _map.put("GMT", "UTC"); // Greenwich Mean Time
    _map.put("WET", "Europe/Lisbon"); // Western European Time
    _map.put("CET", "Europe/Paris"); // Central European Time
    _map.put("EET", "Europe/Istanbul"); // Eastern European Time
    _map.put("Iran", "Asia/Tehran"); // Iran Time
    _map.put("IST", "Asia/Calcutta"); // Indian Standard Time
    _map.put("VST", "Asia/Saigon"); // Vietnam Standard Time
    _map.put("CTT", "Asia/Shanghai"); // China Taiwan Time
    _map.put("JST", "Asia/Tokyo"); // Japan Standard Time
    _map.put("ROK", "Asia/Seoul"); // Korea Standard Time
    _map.put("ACT", "Australia/Darwin"); // Australia Central Time
    _map.put("AET", "Australia/Sydney"); // Australia Eastern Time
    _map.put("SST", "Pacific/Guadalcanal"); // Solomon Standard Time
    _map.put("NST", "Pacific/Auckland"); // New Zealand Standard Time
  }

  @Override
  public Object getNewValue(final Object oldValue) throws Exception {
    // A null result means the id has no entry, so the old id passes through unchanged; an unknown
    // id is never an error.
    Object value = _map.get(oldValue);
    if (value == null)
      value = oldValue;
    return value;
  }

  @Override
  public Object getNewValue(final Object oldValue, final ValueGenerator generator) throws Exception {
    Object value = _map.get(oldValue);
    if (value == null)
      value = oldValue;
    return value;
  }

}
