-- Sample monitored database instances (load after db/pmdb.sql and db/pw.sql, into their database pmdb, once the
-- framework server's first start has written this node's server "localhost"): an Oracle instance ORCL on server
-- orahost.invalid and a DB2 instance DB2INST1 on db2host.invalid, host names that do not resolve, so that the
-- Oracle and DB2 focal points' jobs run up to the instance's connection. Each instance has its server, its row,
-- the collector installation on its server (ORCOL, UDCOL; ORCL also SmarTune's, ORSMT) that serves it (connection) and that the focal point's
-- installation on this node leads (INLL_FOCAL_ID), an app tier in the environment "Databases", and its warehouse
-- id. Its settings are in the registry (products/i3fp/registry/instances/<oracle|db2>/<host>.xml, element <sid>)
-- and its connection pool is <sid>-<host> (products/i3fp/registry/connection-pools/jdbc/pools.xml).
INSERT INTO PS_INSM_SERVER_MACHINE (INSM_ID, INSM_INPX_ID, INSM_NAME, INSM_FULL_NAME, INSM_PORT, INSM_HOME, INSM_FLAVOR, INSM_OS,
  INSM_VERSION, INSM_CLEAN_VERSION, INSM_MODEL, INSM_CPUS, INSM_CORES, INSM_BITS, INSM_RELAY, INSM_BIND, INSM_CONSUMER, INSM_SSL,
  INSM_SSL_PORT, INSM_VM, INSM_ENABLED, INSM_MONITORED, INSM_JRE)
  VALUES (501, 0, 'orahost.invalid', 'orahost.invalid', 19011, '/opt/sydalia', 'Unix', 'Linux', '6.1', '9.6.3.000', 'x86_64', 2, 2, 64,
          'F', 'F', 'F', 'F', 0, 'F', 'T', 'T', 'T'),
         (502, 0, 'db2host.invalid', 'db2host.invalid', 19011, '/opt/sydalia', 'Unix', 'Linux', '6.1', '9.6.3.000', 'x86_64', 2, 2, 64,
          'F', 'F', 'F', 'F', 0, 'F', 'T', 'T', 'T');
INSERT INTO PS_INLL_INSTALLATION (INLL_ID, INLL_TID, INLL_INIT_CODE, INLL_INPR_CODE, INLL_INSM_ID, INLL_VERSION, INLL_FOCAL_ID,
  INLL_FOCAL_TID, INLL_INPX_ID, INLL_ENABLED, INLL_MONITORED, INLL_DELETED)
  SELECT 511, 511, 'ORCOL', 'OR', 501, '9.6.3.000', INLL_ID, INLL_ID, 0, 'T', 'T', 'F' FROM PS_INLL_INSTALLATION
  WHERE INLL_INPR_CODE = 'OR' AND INLL_INIT_CODE = 'FP' AND INLL_DELETED = 'F';
INSERT INTO PS_INLL_INSTALLATION (INLL_ID, INLL_TID, INLL_INIT_CODE, INLL_INPR_CODE, INLL_INSM_ID, INLL_VERSION, INLL_FOCAL_ID,
  INLL_FOCAL_TID, INLL_INPX_ID, INLL_ENABLED, INLL_MONITORED, INLL_DELETED)
  SELECT 512, 512, 'UDCOL', 'UD', 502, '9.6.3.000', INLL_ID, INLL_ID, 0, 'T', 'T', 'F' FROM PS_INLL_INSTALLATION
  WHERE INLL_INPR_CODE = 'UD' AND INLL_INIT_CODE = 'FP' AND INLL_DELETED = 'F';
INSERT INTO PS_INLL_INSTALLATION (INLL_ID, INLL_TID, INLL_INIT_CODE, INLL_INPR_CODE, INLL_INSM_ID, INLL_VERSION, INLL_FOCAL_ID,
  INLL_FOCAL_TID, INLL_INPX_ID, INLL_ENABLED, INLL_MONITORED, INLL_DELETED)
  SELECT 513, 513, 'ORSMT', 'OR', 501, '9.6.3.000', INLL_ID, INLL_ID, 0, 'T', 'T', 'F' FROM PS_INLL_INSTALLATION
  WHERE INLL_INPR_CODE = 'OR' AND INLL_INIT_CODE = 'FP' AND INLL_DELETED = 'F';
-- Each server's listener (IN/INBA), which finding a server by its name requires (GetServersByNameWithBa)
INSERT INTO PS_INLL_INSTALLATION (INLL_ID, INLL_TID, INLL_INIT_CODE, INLL_INPR_CODE, INLL_INSM_ID, INLL_VERSION, INLL_FOCAL_ID,
  INLL_FOCAL_TID, INLL_INPX_ID, INLL_ENABLED, INLL_MONITORED, INLL_DELETED)
  VALUES (514, 514, 'INBA', 'IN', 501, '9.6.3.000', 514, 514, 0, 'T', 'T', 'F'),
         (515, 515, 'INBA', 'IN', 502, '9.6.3.000', 515, 515, 0, 'T', 'T', 'F');
INSERT INTO PS_INCE_INSTANCE (INCE_ID, INCE_TID, INCE_INPX_ID, INCE_NAME, INCE_INTE_CODE, INCE_INSM_ID, INCE_ENABLED, INCE_MONITORED,
  INCE_CRITICALITY)
  VALUES (521, 521, 0, 'ORCL', 'OR', 501, 'T', 'T', 20),
         (522, 522, 0, 'DB2INST1', 'UD', 502, 'T', 'T', 20);
INSERT INTO PS_INIC_INST_CONNECTION (INIC_INCE_ID, INIC_INCE_TID, INIC_INLL_ID, INIC_INLL_TID, INIC_INPX_ID)
  VALUES (521, 521, 511, 511, 0), (522, 522, 512, 512, 0), (521, 521, 513, 513, 0);
INSERT INTO PS_INEN_ENVIRONMENT (INEN_ID, INEN_ORIGINAL_ID, INEN_NAME, INEN_INPP_ID, INEN_INPX_ID)
  VALUES (5, 5, 'Databases', (SELECT INPP_ID FROM PS_INPP_APPLICATION_TYPE WHERE INPP_NAME = 'New' AND INPP_DELETED = 'F'), 0);
INSERT INTO PS_INAP_APP_TIER (INAP_ID, INAP_TID, INAP_INPX_ID, INAP_NAME, INAP_INEN_ID, INAP_INEN_TID, INAP_ORIGINAL_INAA_ID, INAP_INTE_CODE,
  INAP_ORDER, INAP_FRONTEND_IND, INAP_TAC_ORDER, INAP_SPR_ORDER, INAP_LOCATION_X, INAP_LOCATION_Y)
  VALUES (51, 51, 0, 'Oracle', 5, 5, 0, 'OR', 1, 'F', 0, 0, 0, 0),
         (52, 52, 0, 'DB2', 5, 5, 0, 'UD', 2, 'F', 0, 0, 0, 0);
INSERT INTO PS_INII_INSTANCE_APPTIER (INII_INCE_ID, INII_INAP_ID) VALUES (521, 51), (522, 52);
INSERT INTO PW_PWII_INSTANCE_ID (PWII_ID, PWII_INSTANCE_ID, PWII_TECHNOLOGY, PWII_SERVER, PWII_INSTANCE_NAME)
  VALUES (521, 521, 'OR', 'orahost.invalid', 'ORCL'), (522, 522, 'UD', 'db2host.invalid', 'DB2INST1');
-- A storage unit that a focal point has taken charge of (its current loader host), which the storage harvesters list on
-- the storage agents' servers (get-harvested-storage-units of psst_predefined_queries_FP.xml)
INSERT INTO PS_STUL_UNIT_LOADER (STUL_UNIT_ID, STUL_PREVIOUS_LOADER_HOST, STUL_CURRENT_LOADER_HOST) VALUES ('42', 'NONE', 'localhost');
-- SmarTune knowledge base sample (KnowledgeBaseManager, InstanceData, Formula): the four collections that the instance
-- behavior hour collects by name, one instance-behavior problem with one symptom (the share of the hour's in-Oracle
-- time waited on log file switches, in percent), and its settings in the template instance -99 of the type
-- GeneralPurpose/OLTP, which an instance's first hour copies
INSERT INTO PS_ORDC_SM_DATA_COLLECTIONS (ORDC_SM_DATA_COLLECTION_ID, ORDC_SM_DATA_SOURCE, ORDC_SM_COLLECTOR_NAME)
  VALUES (1, 'com.sydalia.smartune.collection.EventsCollector', 'Events'),
         (2, 'com.sydalia.smartune.collection.InstanceDataCollector', 'InstanceData'),
         (3, 'com.sydalia.smartune.collection.StatisticsCollector', 'Statistics'),
         (4, 'com.sydalia.smartune.collection.StructureChangeCollector', 'StructureChange');
INSERT INTO PS_ORPD_SM_PROBLEM_DEFINITIONS (ORPD_SM_PROBLEM_ID, ORPD_SM_PROBLEM_NAME, ORPD_SM_TECHNOLOGY_ID, ORPD_SM_PROBLEM_TYPE,
  ORPD_SM_VERSION, ORPD_SM_PROBLEM_FORMULA, ORPD_SM_ANALYSIS_ID, ORPD_SM_PROBLEM_LVL_SUMMERY, ORPD_SM_LEAD_SYMPTOM_KEY)
  VALUES (1, 'Log switch waits', 'OR', 'instance-behavior', 'DEFAULT', '[log_switch_waits]', '1', 'T', 1);
INSERT INTO PS_ORSD_SM_SYMPTOM_DEFINITIONS (ORSD_SM_PROBLEM_ID, ORSD_SM_SYMPTOM_ID, ORSD_SM_SYMPTOM_NAME, ORSD_SM_FORMULA,
  ORSD_SM_THRESHOLD, ORSD_SM_ABS_FORMULA_IND)
  VALUES (1, 1, 'log_switch_waits', '((!!Statistics::NO_SUB_COLLECTION::CollectorStates::LOG_S_AND_C_WAIT_TIME!!/!!Statistics::NO_SUB_COLLECTION::CollectorStates::IN_ORACLE_TIME!!)*100)', 10, 'N');
INSERT INTO PS_ORPS_SM_PROBLEM_SETTINGS (ORPS_SM_INSTANCE_ID, ORPS_SM_PROBLEM_ID, ORPS_SM_IS_ACTIVE, ORPS_SM_THRESHOLD_VALUE)
  VALUES (-99, 1, 'T', 0);
INSERT INTO PS_ORSS_SM_SYMPTOM_SETTINGS (ORSS_SM_INSTANCE_ID, ORSS_SM_PROBLEM_ID, ORSS_SM_SYMPTOM_ID, ORSS_SM_THRESHOLD)
  VALUES (-99, 1, 1, 10);
-- ORCL's in-Oracle time in the warehouse (the Oracle statistics' hourly time model): two minutes in the last whole hour
-- before the sample's load, over SmarTune's minimum of 60 s, so that the instance behavior hour analyses that hour
INSERT INTO PW_ORTM_V_SYS_TIME_MODEL_H (ORTM_PWII_INSTANCE_ID, ORTM_TIMESTAMP, ORTM_STAT_NAME_ID, ORTM_VALUE_SUM)
  VALUES (521, TRUNC(CURRENT_TIMESTAMP, 'HH') - 1 HOUR, 'DB time', 120000000);
-- SmarTune schema changes (issue 70): the schema change and plan change collections that or-smt-schema-changes collects
-- by name with StructureChange (SchemaChangesSingleInstance); each checks its job's loads first (schema_data_available:
-- PS_ORSH_SCHEMA_CONTROL, plan_data_available: PW_ORPL_PLANS) and collects only when there are new ones
INSERT INTO PS_ORDC_SM_DATA_COLLECTIONS (ORDC_SM_DATA_COLLECTION_ID, ORDC_SM_DATA_SOURCE, ORDC_SM_COLLECTOR_NAME)
  VALUES (5, 'com.sydalia.smartune.collection.SchemaChangeCollector', 'SchemaChange'),
         (6, 'com.sydalia.smartune.collection.PlanChangeCollector', 'PlanChange');
-- SmarTune's findings (or-smt-stmt-findings, or-smt-obj-findings and their -on-demand forms collect it by name): the
-- findings collection, which runs the queries that PS_ORQN_SM_QUERY_NAMES names for the collection Findings and the run type
INSERT INTO PS_ORDC_SM_DATA_COLLECTIONS (ORDC_SM_DATA_COLLECTION_ID, ORDC_SM_DATA_SOURCE, ORDC_SM_COLLECTOR_NAME)
  VALUES (7, 'com.sydalia.smartune.collection.FindingsCollector', 'Findings');
-- SmarTune's results sample: the analysis data's value columns, and the analysis of the sample's problem
-- (ORPD_SM_ANALYSIS_ID 1), which an hour that finds the problem records: the hour's log switch waits and in-Oracle time
-- in seconds and the share of the one in the other in percent
INSERT INTO PS_ORAD_SM_ANALYSIS_DATA_COLUMNS (ORAD_SM_COLUMN_NAME, ORAD_SM_COLUMN_POSITION)
  VALUES ('ORND_SM_COLUMN1', 1), ('ORND_SM_COLUMN2', 2), ('ORND_SM_COLUMN3', 3);
INSERT INTO PS_ORAD_SM_ANALYSIS_DEFINITIONS (ORAD_SM_ANALYSIS_ID, ORAD_SM_COLUMN_NAME, ORAD_SM_COLUMN_VALUE_DEF, ORAD_SM_COLUMN_POSITION)
  VALUES ('1', 'ORND_SM_COLUMN1', '(!!Statistics::NO_SUB_COLLECTION::CollectorStates::LOG_S_AND_C_WAIT_TIME!!)', 1),
         ('1', 'ORND_SM_COLUMN2', 'Statistics::NO_SUB_COLLECTION::CollectorStates::IN_ORACLE_TIME', 2),
         ('1', 'ORND_SM_COLUMN3', '((!!Statistics::NO_SUB_COLLECTION::CollectorStates::LOG_S_AND_C_WAIT_TIME!!/!!Statistics::NO_SUB_COLLECTION::CollectorStates::IN_ORACLE_TIME!!)*100)', 3);
-- SmarTune's schema change problems (issue 70): the three problems whose thresholds the schema change collection's
-- gathers read by name (SchemaChangeCollector: the growth in percent over which a table grew, an index's clustering
-- factor got worse, a table's chained rows grew), each with one symptom, true when the collection collected objects of
-- the problem's operation, and their settings in the template instance -99; a schema changes run that finds one records
-- it at problem level (no effects), its analysis (none defined) with empty value columns
INSERT INTO PS_ORPD_SM_PROBLEM_DEFINITIONS (ORPD_SM_PROBLEM_ID, ORPD_SM_PROBLEM_NAME, ORPD_SM_TECHNOLOGY_ID, ORPD_SM_PROBLEM_TYPE,
  ORPD_SM_VERSION, ORPD_SM_PROBLEM_FORMULA, ORPD_SM_ANALYSIS_ID, ORPD_SM_PROBLEM_LVL_SUMMERY, ORPD_SM_LEAD_SYMPTOM_KEY)
  VALUES (2, 'object-grew', 'OR', 'schema-changes', 'DEFAULT', '[objects_grew]', '2', 'T', 1),
         (3, 'clustering-factor-got-worse', 'OR', 'schema-changes', 'DEFAULT', '[clustering_factor_got_worse]', '3', 'T', 1),
         (4, 'table-migration', 'OR', 'schema-changes', 'DEFAULT', '[table_migration]', '4', 'T', 1);
INSERT INTO PS_ORSD_SM_SYMPTOM_DEFINITIONS (ORSD_SM_PROBLEM_ID, ORSD_SM_SYMPTOM_ID, ORSD_SM_SYMPTOM_NAME, ORSD_SM_FORMULA,
  ORSD_SM_THRESHOLD, ORSD_SM_ABS_FORMULA_IND)
  VALUES (2, 1, 'objects_grew', '(!!SchemaChange::object-grew!!)', 1, 'N'),
         (3, 1, 'clustering_factor_got_worse', '(!!SchemaChange::clustering-factor-got-worse!!)', 1, 'N'),
         (4, 1, 'table_migration', '(!!SchemaChange::table-migration!!)', 1, 'N');
INSERT INTO PS_ORPS_SM_PROBLEM_SETTINGS (ORPS_SM_INSTANCE_ID, ORPS_SM_PROBLEM_ID, ORPS_SM_IS_ACTIVE, ORPS_SM_THRESHOLD_VALUE)
  VALUES (-99, 2, 'T', 20), (-99, 3, 'T', 20), (-99, 4, 'T', 20);
INSERT INTO PS_ORSS_SM_SYMPTOM_SETTINGS (ORSS_SM_INSTANCE_ID, ORSS_SM_PROBLEM_ID, ORSS_SM_SYMPTOM_ID, ORSS_SM_THRESHOLD)
  VALUES (-99, 2, 1, 1), (-99, 3, 1, 1), (-99, 4, 1, 1);
-- The Oracle focal point's prepared files clean-up (FpFileManage): ORCL is sampled by the Insight Oracle
-- Applications installation (its connection to an OROA installation on its server: get-insight-oa-instances of
-- psor_is_queries.xml, the global parameter OROA) and alerts work with it (PUIT_ALERTS_CONNECTED: get-alerts-instances)
INSERT INTO PS_INLL_INSTALLATION (INLL_ID, INLL_TID, INLL_INIT_CODE, INLL_INPR_CODE, INLL_INSM_ID, INLL_VERSION, INLL_FOCAL_ID,
  INLL_FOCAL_TID, INLL_INPX_ID, INLL_ENABLED, INLL_MONITORED, INLL_DELETED)
  SELECT 516, 516, 'OROA', 'OR', 501, '9.6.3.000', INLL_ID, INLL_ID, 0, 'T', 'T', 'F' FROM PS_INLL_INSTALLATION
  WHERE INLL_INPR_CODE = 'OR' AND INLL_INIT_CODE = 'FP' AND INLL_DELETED = 'F';
INSERT INTO PS_INIC_INST_CONNECTION (INIC_INCE_ID, INIC_INCE_TID, INIC_INLL_ID, INIC_INLL_TID, INIC_INPX_ID) VALUES (521, 521, 516, 516, 0);
INSERT INTO PS_PUIT_INSTANCE_SETTINGS (PUIT_INSTANCE_ID, PUIT_ALERTS_CONNECTED) VALUES (521, 'T');
