-- Sample rows of Insight (load after db/pmdb.sql and db/pw.sql, into their database pmdb, once the framework server's
-- first start has written this node's server "localhost"): the OS instance of this machine that the collector's
-- products/insight/host/etc/instances.cfg names (3002), in the framework's instances (in an environment "Hosts" with
-- an OS app tier) and in the warehouse's.
INSERT INTO PS_INEN_ENVIRONMENT (INEN_ID, INEN_ORIGINAL_ID, INEN_NAME, INEN_INPX_ID) VALUES (3, 3, 'Hosts', 0);
INSERT INTO PS_INAP_APP_TIER (INAP_ID, INAP_TID, INAP_INPX_ID, INAP_NAME, INAP_INEN_ID, INAP_INEN_TID, INAP_ORIGINAL_INAA_ID, INAP_INTE_CODE,
  INAP_ORDER, INAP_FRONTEND_IND, INAP_TAC_ORDER, INAP_SPR_ORDER, INAP_LOCATION_X, INAP_LOCATION_Y)
  VALUES (31, 31, 0, 'OS', 3, 3, 0, 'OS', 1, 'T', 0, 0, 0, 0);
INSERT INTO PS_INCE_INSTANCE (INCE_ID, INCE_TID, INCE_INPX_ID, INCE_NAME, INCE_INTE_CODE, INCE_INSM_ID, INCE_ENABLED, INCE_MONITORED,
  INCE_CRITICALITY)
  SELECT 3002, 3002, 0, 'localhost', 'OS', INSM_ID, 'T', 'T', 20 FROM PS_INSM_SERVER_MACHINE WHERE INSM_NAME = 'localhost';
INSERT INTO PW_PWII_INSTANCE_ID (PWII_ID, PWII_INSTANCE_ID, PWII_TECHNOLOGY, PWII_SERVER, PWII_INSTANCE_NAME)
  VALUES (3002, 3002, 'OS', 'localhost', 'localhost');
INSERT INTO PS_INII_INSTANCE_APPTIER (INII_INCE_ID, INII_INAP_ID) VALUES (3002, 31);
