-- The alerts rule of the site (load after db/pmdb.sql and db/pw.sql, into their database pmdb): a metric of the sampling point's
-- "i3 Status" node (technology AM, installation type PUMIP) read from the warehouse (data source PW):
-- the agent availability rows reported down (status 0, as the sampling point writes it) in the last 24 hours (query AgentDownSamples of
-- pu_pw_predefined_queries.xml), sampled every minute; 1 is a warning, 2 or more critical, and a
-- critical status writes a message to the message box.
INSERT INTO PS_PUIN_INDICATORS (PUIN_INDICATOR_ID, PUIN_INDICATOR_NAME, PUIN_GROUP_ID, PUIN_GROUP_NAME, PUIN_TECHNOLOGY_ID,
  PUIN_PRODUCT_TYPE, PUIN_INSTALLATION_TYPE, PUIN_DATA_SOURCE, PUIN_API)
  VALUES (88001, 'Agent down samples', 1, 'Availability', 'AM', 'IN', 'PUMIP', 'PW',
  '<request single-connection="false"><predefined-request id="1" name="AgentDownSamples" file-name="pu_pw_predefined_queries.xml"/></request>');
INSERT INTO PS_PUIS_INDICATOR_SETTINGS (PUIS_INSTANCE_ID, PUIS_INDICATOR_ID, PUIS_SAMPLING_RATE, PUIS_SAMPLING_PERIOD,
  PUIS_WARNING_THRESHOLD, PUIS_CRITICAL_THRESHOLD) VALUES (-99, 88001, 1, 1, 1, 2);
INSERT INTO PS_PUAS_ACTION_SETTINGS (PUAS_INSTANCE_ID, PUAS_INDICATOR_ID, PUAS_ACTION_TYPE, PUAS_ALERT_STATUS, PUAS_LASTING_PERIOD, PUAS_TEXT)
  VALUES (-99, 88001, 'MSGBOX', 2, 0, '$METRIC_NAME on $INSTANCE_NAME ($SERVER_MACHINE_NAME): $METRIC_VALUE');
-- a custom metric (group 8, the group that export-alerts exports) of the same node: the agent availability rows
-- reported up in the last 24 hours (query AgentUpSamples), sampled every 5 minutes, without alerts below 1000.
INSERT INTO PS_PUIN_INDICATORS (PUIN_INDICATOR_ID, PUIN_INDICATOR_NAME, PUIN_GROUP_ID, PUIN_GROUP_NAME, PUIN_TECHNOLOGY_ID,
  PUIN_PRODUCT_TYPE, PUIN_INSTALLATION_TYPE, PUIN_DATA_SOURCE, PUIN_API)
  VALUES (88002, 'Agent up samples', 8, 'Custom', 'AM', 'IN', 'PUMIP', 'PW',
  '<request single-connection="false"><predefined-request id="1" name="AgentUpSamples" file-name="pu_pw_predefined_queries.xml"/></request>');
INSERT INTO PS_PUIS_INDICATOR_SETTINGS (PUIS_INSTANCE_ID, PUIS_INDICATOR_ID, PUIS_SAMPLING_RATE, PUIS_SAMPLING_PERIOD,
  PUIS_WARNING_THRESHOLD, PUIS_CRITICAL_THRESHOLD) VALUES (-99, 88002, 5, 5, 1000, 2000);
