package com.sydalia.oracle.collector.start.actions.data;

/**
 * SQL wait states, in the order of the wait state constants of InspectConstants: the ordinal is
 * the state index read from and written to the events files, so KRNL_USING_CPU is 0 and
 * SQL_WAIT_RESOURCE_MGR is 23. The fillers follow the last state.
 */
public enum STATES_TYPE
{
	KRNL_USING_CPU,
	KRNL_WAIT_CPU,
	KRNL_WAIT_IO,
	KRNL_WAIT_MEM,
	KRNL_OTHER,
	SQL_WAIT_TAB_LOCK,
	SQL_WAIT_ROW_LOCK,
	SQL_WAIT_SHARE,
	SQL_WAIT_BUFF,
	SQL_WAIT_UNDO_SEG,
	SQL_WAIT_LOG,
	SQL_WAIT_LOG_SWITCH,
	SQL_WAIT_OTHER_LOCK,
	SQL_WAIT_BG,
	SQL_WAIT_INCOMP_PQ,
	SQL_WAIT_PQ_SERVER,
	SQL_WAIT_OTHER,
	SQL_WAIT_CLIENT,
	SQL_WAIT_ORA_ORA_COMM,
	SQL_WAIT_SHARED_SERVER,
	SQL_WAIT_PQ_DEQUE,
	SQL_WAIT_ORA_CLIENT_COMM,
	SQL_WAIT_RAC_OPS,
	SQL_WAIT_RESOURCE_MGR,
	FILLER_3,
	FILLER_4,
	FILLER_5
}
