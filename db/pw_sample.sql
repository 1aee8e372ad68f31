-- Sample warehouse rows for the warehouse jobs and the reports (load after db/pmdb.sql and db/pw.sql, into their database pmdb,
-- once the framework server's first start has written this node's server):
-- one environment "Sales" with an app tier "Servers" and one monitored server instance (101, technology OS),
-- its 15-minute statistics for the last three days (to be summed to hours, days, weeks and months) and
-- for one day 60 days ago (older than the 30 days that time slices are kept: the purge removes them),
-- the day summary of the day a week before the three (the forecast's models want a week and a day of days
-- per server: the forecaster fills the days between with the days' average),
-- agent availability rows, and the warehouse events set to run every few minutes.
INSERT INTO PS_INEN_ENVIRONMENT (INEN_ID, INEN_ORIGINAL_ID, INEN_NAME, INEN_INPP_ID, INEN_INPX_ID)
  VALUES (1, 1, 'Sales', (SELECT INPP_ID FROM PS_INPP_APPLICATION_TYPE WHERE INPP_NAME = 'New' AND INPP_DELETED = 'F'), 0);
INSERT INTO PS_INAP_APP_TIER (INAP_ID, INAP_TID, INAP_INPX_ID, INAP_NAME, INAP_INEN_ID, INAP_INEN_TID, INAP_ORIGINAL_INAA_ID, INAP_INTE_CODE,
  INAP_ORDER, INAP_FRONTEND_IND, INAP_TAC_ORDER, INAP_SPR_ORDER, INAP_LOCATION_X, INAP_LOCATION_Y)
  VALUES (11, 11, 0, 'Servers', 1, 1, 0, 'OS', 1, 'T', 0, 0, 0, 0);
INSERT INTO PS_INCE_INSTANCE (INCE_ID, INCE_TID, INCE_INPX_ID, INCE_NAME, INCE_INTE_CODE, INCE_INSM_ID, INCE_ENABLED, INCE_MONITORED,
  INCE_CRITICALITY)
  SELECT 101, 101, 0, 'srv1', 'OS', INSM_ID, 'T', 'T', 20 FROM PS_INSM_SERVER_MACHINE WHERE INSM_NAME = 'localhost';
INSERT INTO PS_INII_INSTANCE_APPTIER (INII_INCE_ID, INII_INAP_ID) VALUES (101, 11);
INSERT INTO PW_PWII_INSTANCE_ID (PWII_ID, PWII_INSTANCE_ID, PWII_TECHNOLOGY, PWII_SERVER, PWII_INSTANCE_NAME)
  VALUES (101, 101, 'OS', 'localhost', 'srv1');

-- 15-minute slices: 288 for the last three days, 96 for the day 60 days ago; CPU time follows the hour
INSERT INTO PW_OSSS_SRV_STATISTICS_T
  SELECT 0, 101, T, T, 100 + 10 * HOUR(T), 5 + MOD(PWDS_ID, 7), MOD(PWDS_ID, 13), 15
  FROM (SELECT DATEADD(minute, 15 * PWDS_ID, TRUNC(DATEADD(day, -3, CURRENT_TIMESTAMP(0)), 'DD')) AS T, PWDS_ID
        FROM PS_PWDS_DUMMY_SEQUENCE WHERE PWDS_ID < 288) S;
INSERT INTO PW_OSSS_SRV_STATISTICS_T
  SELECT 0, 101, T, T, 50, 1, 1, 15
  FROM (SELECT DATEADD(minute, 15 * PWDS_ID, TRUNC(DATEADD(day, -60, CURRENT_TIMESTAMP(0)), 'DD')) AS T
        FROM PS_PWDS_DUMMY_SEQUENCE WHERE PWDS_ID < 96) S;
INSERT INTO PS_PWTR_TABLE_RANGE (PWTR_PWII_ID, PWTR_TABLE_NAME, PWTR_START_TIMESTAMP, PWTR_END_TIMESTAMP, PWTR_SUMMARY_LEVEL)
  SELECT 101, 'PW_OSSS_SRV_STATISTICS_T', MIN(OSSS_TIMESTAMP), MAX(OSSS_TIMESTAMP), 10 FROM PW_OSSS_SRV_STATISTICS_T;
-- the day summary of the day a week before the three: the sum of a summed day's CPU time (96 x 215)
INSERT INTO PW_OSSS_SRV_STATISTICS_D VALUES (0, 101, TRUNC(DATEADD(day, -10, CURRENT_TIMESTAMP(0)), 'DD'),
  TRUNC(DATEADD(day, -10, CURRENT_TIMESTAMP(0)), 'DD'), 20640, 0, 0, 1440);
-- the loader's note that new time slices wait to be summed
INSERT INTO PS_PWSC_SUMMARY_CONTROLLER (PWSC_PWII_INSTANCE_ID, PWSC_TABLE_NAME, PWSC_DATA_START_TIMESTAMP, PWSC_PROCESS_START_TIMESTAMP)
  VALUES (101, 'PW_OSSS_SRV_STATISTICS_T', TRUNC(DATEADD(day, -3, CURRENT_TIMESTAMP(0)), 'DD'), DATEADD(hour, -1, CURRENT_TIMESTAMP(0)));

-- this node's server "localhost" (port 19001, as the framework server's first start writes it) with the
-- alerts' SNMP installation (PF/PUSNM), beside the sampling point (PU/PUPNT) of db/pmdb.sql, which the agent
-- statistics ask to resample; and the availability rows the sampling point wrote
INSERT INTO MN_INLL_INSTALLATION (INLL_ID, INLL_TID, INLL_INIT_CODE, INLL_INPR_CODE, INLL_INSM_ID, INLL_FOCAL_ID, INLL_FOCAL_TID,
  INLL_INPX_ID, INLL_ENABLED, INLL_MONITORED)
  SELECT I.ID, I.ID, I.INIT, I.INPR, INSM_ID, F.INLL_ID, F.INLL_TID, 0, 'T', 'T'
  FROM (VALUES (1003, 'PUSNM', 'PF')) AS I (ID, INIT, INPR),
  MN_INSM_SERVER_MACHINE, MN_INLL_INSTALLATION F WHERE INSM_NAME = 'localhost' AND F.INLL_INPR_CODE = 'PF' AND F.INLL_INIT_CODE = 'FP';
INSERT INTO PW_PWAA_AGENT_AVAILABILITY
  SELECT DATEADD(hour, -PWDS_ID, TRUNC(CURRENT_TIMESTAMP(0), 'HH')), 0, 101, 'srv1 collector',
         CASE WHEN MOD(PWDS_ID, 10) = 3 THEN '0' ELSE '1' END
  FROM PS_PWDS_DUMMY_SEQUENCE WHERE PWDS_ID < 72;

-- the events run every few minutes on this site; the purge runs for every instance of the warehouse
UPDATE PS_PWSE_SCHEDULED_EVENTS SET PWSE_WEEKDAY = NULL, PWSE_HOUR = NULL, PWSE_MINUTES = NULL, PWSE_SECONDS = 0,
  PWSE_TIME_UNITS = 'MINUTES', PWSE_INTERVAL = 2, PWSE_STATUS = NULL WHERE PWSE_ID IN (5, 6, 14, 38, 76);
UPDATE PS_PWSE_SCHEDULED_EVENTS SET PWSE_WEEKDAY = NULL, PWSE_HOUR = NULL, PWSE_MINUTES = NULL, PWSE_SECONDS = 0,
  PWSE_TIME_UNITS = 'MINUTES', PWSE_INTERVAL = 3, PWSE_STATUS = NULL WHERE PWSE_ID = 7;
INSERT INTO PS_PWSI_SCHEDULED_INSTANCES VALUES (6, 0, 1, 'T');

-- one report of the report scheduler on the app tier "Servers": the hourly CPU time of its servers in
-- the last 7 days (its query in products/foresight/etc/server_cpu.vm, its design in
-- products/foresight/etc/reports/jasper_design/server_cpu.*), run once when the report scheduler starts
-- (start it after the warehouse's first summary; to run it again, set FSRS_START_TIME to now and restart)
INSERT INTO PS_FSCA_CATEGORIES VALUES (1, 'Servers', 'OS');
INSERT INTO PS_FSRP_REPORTS VALUES (100, 'Server CPU', 'ServerCPU', 'jasper', 2, 'T', NULL, 'server_cpu', NULL);
INSERT INTO PS_FSRT_REPORT_APP_TIERS VALUES (100, 'OS', NULL, NULL);
INSERT INTO PS_FSRC_REPORT_CATEGORIES VALUES (100, 1);
INSERT INTO PS_FSRA_REPORT_PARAMETERS (FSRA_ID, FSRA_NAME, FSRA_TAB_ID, FSRA_INDEX, FSRA_IS_DISPLAYABLE, FSRA_IS_CONVERTABLE)
  VALUES (1, 'class_name', 0, 1, 'F', 'F'), (2, 'jasper_class_name', 0, 2, 'F', 'F'), (3, 'design_name', 0, 3, 'F', 'F'),
         (4, 'resultFields1', 0, 4, 'F', 'F'), (5, 'summary_level', 0, 5, 'F', 'F'), (6, 'lastN', 1, 1, 'T', 'F'),
         (7, 'lastNType', 1, 2, 'T', 'F'), (8, 'report_name', 0, 7, 'F', 'F'), (9, 'repRecord', 0, 6, 'F', 'F');
INSERT INTO PS_FSPG_PARAMETER_GROUPS SELECT 'SRV', FSRA_ID FROM PS_FSRA_REPORT_PARAMETERS;
-- the report's own values ('New' group; 8, its name, is what the export of a custom report looks it up by)
INSERT INTO PS_FSRG_REPORT_PARAM_GROUPS VALUES (100, 'SRV'), (100, 'New');
INSERT INTO PS_FSPV_PARAMETER_VALUES (FSPV_FSRA_ID, FSPV_FSPG_ID, FSPV_VALUE) VALUES (1, 'SRV', 'LogReporter'),
  (2, 'SRV', 'TableReport'), (3, 'SRV', 'server_cpu'), (4, 'SRV', 'TIME,CPU'), (5, 'SRV', 'H'), (6, 'SRV', '7'),
  (7, 'SRV', 'Days'), (9, 'SRV', 'T');
INSERT INTO PS_FSPV_PARAMETER_VALUES VALUES (8, 'New', 100, 11, 'Server CPU', NULL);
INSERT INTO PS_FSRS_REPORT_SCHEDULING VALUES (100, 11, NULL, NULL, 0, '', 'F', 'WAITING', 'F', NULL, 'F', 1, 0, 0, 0, 0, 0, 0,
  CURRENT_TIMESTAMP(0));

-- a forecast report (ForecastReporter, ForecastReport) of the app tier "Servers": the daily CPU time of its servers
-- in the last 60 days and the next 2 weeks (its query in products/foresight/etc/server_cpu_forecast.vm, its design
-- in products/foresight/etc/reports/jasper_design/ForecastMain.*, the name ForecastReport fills)
INSERT INTO PS_FSRP_REPORTS VALUES (101, 'Server CPU Forecast', 'ServerCPUForecast', 'jasper', 2, 'T', NULL, 'server_cpu_forecast', NULL);
INSERT INTO PS_FSRT_REPORT_APP_TIERS VALUES (101, 'OS', NULL, NULL);
INSERT INTO PS_FSRC_REPORT_CATEGORIES VALUES (101, 1);
INSERT INTO PS_FSRA_REPORT_PARAMETERS (FSRA_ID, FSRA_NAME, FSRA_TAB_ID, FSRA_INDEX, FSRA_IS_DISPLAYABLE, FSRA_IS_CONVERTABLE)
  VALUES (10, 'nextNweeks', 1, 3, 'T', 'F'), (11, 'lastNHistory', 1, 4, 'T', 'F'), (12, 'lastNHistoryType', 1, 5, 'T', 'F'),
         (13, 'counters', 0, 8, 'F', 'F'), (14, 'exp_pct', 1, 6, 'T', 'F'), (15, 'exp_pct1', 1, 7, 'T', 'F'), (16, 'exp_pct2', 1, 8, 'T', 'F');
INSERT INTO PS_FSPG_PARAMETER_GROUPS SELECT 'FCST', FSRA_ID FROM PS_FSRA_REPORT_PARAMETERS WHERE FSRA_ID <> 4 AND FSRA_ID <> 9;
INSERT INTO PS_FSRG_REPORT_PARAM_GROUPS VALUES (101, 'FCST');
INSERT INTO PS_FSPV_PARAMETER_VALUES (FSPV_FSRA_ID, FSPV_FSPG_ID, FSPV_VALUE) VALUES (1, 'FCST', 'ForecastReporter'),
  (2, 'FCST', 'ForecastReport'), (3, 'FCST', 'server_cpu_forecast'), (5, 'FCST', 'D'), (6, 'FCST', '7'), (7, 'FCST', 'Days'),
  (8, 'FCST', 'Server CPU Forecast'), (10, 'FCST', '2'), (11, 'FCST', '60'), (12, 'FCST', 'Days'), (13, 'FCST', 'CPU'),
  (14, 'FCST', '10'), (15, 'FCST', '0'), (16, 'FCST', '0');
INSERT INTO PS_FSRS_REPORT_SCHEDULING VALUES (101, 11, NULL, NULL, 0, '', 'F', 'WAITING', 'F', NULL, 'F', 1, 0, 0, 0, 0, 0, 0,
  CURRENT_TIMESTAMP(0));

-- a user-defined report (UDRReport, generator 'excel') of the app tier "Servers": the daily CPU time of the servers, its
-- definition in products/foresight/etc/reports/udr/storage/11_102.xml (on the objects of udr/treeDef/tree.xml), the
-- Excel template the designer leaves in products/gui/website/webapps/i3/Foresight/reports/11_102.xls; its run writes
-- the report distribution/foresight/xls/11_102.xls
INSERT INTO PS_FSRP_REPORTS VALUES (102, 'Server CPU Days', 'Server CPU Days', 'excel', 2, 'N', NULL, NULL, NULL);
INSERT INTO PS_FSRT_REPORT_APP_TIERS VALUES (102, 'OS', NULL, NULL);
INSERT INTO PS_FSRC_REPORT_CATEGORIES VALUES (102, 1);
INSERT INTO PS_FSRG_REPORT_PARAM_GROUPS VALUES (102, 'New');
INSERT INTO PS_FSPV_PARAMETER_VALUES VALUES (8, 'New', 102, 11, 'Server CPU Days', NULL);
INSERT INTO PS_FSRS_REPORT_SCHEDULING VALUES (102, 11, NULL, NULL, 0, '', 'F', 'WAITING', 'F', NULL, 'F', 1, 0, 0, 0, 0, 0, 0,
  CURRENT_TIMESTAMP(0));

-- the installation that serves the OS instance srv1 (101): Insight's OS agent on this server (IS/ISOS), and its connection
INSERT INTO PS_INLL_INSTALLATION (INLL_ID, INLL_TID, INLL_INIT_CODE, INLL_INPR_CODE, INLL_INSM_ID, INLL_VERSION, INLL_FOCAL_ID,
  INLL_FOCAL_TID, INLL_INPX_ID, INLL_ENABLED, INLL_MONITORED, INLL_DELETED)
  SELECT 1101, 1101, 'ISOS', 'IS', INSM_ID, '9.6.3.000', 1101, 1101, 0, 'T', 'T', 'F' FROM PS_INSM_SERVER_MACHINE WHERE INSM_NAME = 'localhost';
INSERT INTO PS_INIC_INST_CONNECTION (INIC_INCE_ID, INIC_INCE_TID, INIC_INLL_ID, INIC_INLL_TID, INIC_INPX_ID) VALUES (101, 101, 1101, 1101, 0);
