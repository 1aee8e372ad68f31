-- Sample SAP BW instance (load after db/pmdb.sql and db/pw.sql, into their database pmdb, once the framework
-- server's first start has written this node's server "localhost"): the SAP system BW1 on server saphost.invalid,
-- a host name that does not resolve, so that the SAP focal point's BI requests run up to the system's RFC
-- connection. It has its server, its row (technology SP), the SAP collector installation on its server (SPCOL)
-- that serves it and that the SAP focal point's installation on this node leads (INLL_FOCAL_ID), an app tier in
-- the environment "SAP", and its warehouse id. Its logon is in the registry, /registry/instances/sap/saphost.invalid/BW1
-- (products/i3fp/registry/instances/sap/saphost.invalid.xml, and the main's copy of this node's registry under
-- products/i3fp/main/registry_proxies/proxy0, which the SAP BW screens read; the password "sapbw" encrypted the
-- framework's internal way, EncryptionMethodI3Internal.encrypt, which any site decrypts; is-bi true as the SAP focal
-- point's refresh sets it for a BW system).
INSERT INTO PS_INSM_SERVER_MACHINE (INSM_ID, INSM_INPX_ID, INSM_NAME, INSM_FULL_NAME, INSM_PORT, INSM_HOME, INSM_FLAVOR, INSM_OS,
  INSM_VERSION, INSM_CLEAN_VERSION, INSM_MODEL, INSM_CPUS, INSM_CORES, INSM_BITS, INSM_RELAY, INSM_BIND, INSM_CONSUMER, INSM_SSL,
  INSM_SSL_PORT, INSM_VM, INSM_ENABLED, INSM_MONITORED, INSM_JRE)
  VALUES (601, 0, 'saphost.invalid', 'saphost.invalid', 19011, '/opt/sydalia', 'Unix', 'Linux', '6.1', '9.6.3.000', 'x86_64', 2, 2, 64,
          'F', 'F', 'F', 'F', 0, 'F', 'T', 'T', 'T');
INSERT INTO PS_INLL_INSTALLATION (INLL_ID, INLL_TID, INLL_INIT_CODE, INLL_INPR_CODE, INLL_INSM_ID, INLL_VERSION, INLL_FOCAL_ID,
  INLL_FOCAL_TID, INLL_INPX_ID, INLL_ENABLED, INLL_MONITORED, INLL_DELETED)
  SELECT 611, 611, 'SPCOL', 'SP', 601, '9.6.3.000', INLL_ID, INLL_ID, 0, 'T', 'T', 'F' FROM PS_INLL_INSTALLATION
  WHERE INLL_INPR_CODE = 'SP' AND INLL_INIT_CODE = 'FP' AND INLL_DELETED = 'F';
INSERT INTO PS_INCE_INSTANCE (INCE_ID, INCE_TID, INCE_INPX_ID, INCE_NAME, INCE_INTE_CODE, INCE_INSM_ID, INCE_ENABLED, INCE_MONITORED,
  INCE_CRITICALITY)
  VALUES (621, 621, 0, 'BW1', 'SP', 601, 'T', 'T', 20);
INSERT INTO PS_INIC_INST_CONNECTION (INIC_INCE_ID, INIC_INCE_TID, INIC_INLL_ID, INIC_INLL_TID, INIC_INPX_ID) VALUES (621, 621, 611, 611, 0);
INSERT INTO PS_INEN_ENVIRONMENT (INEN_ID, INEN_ORIGINAL_ID, INEN_NAME, INEN_INPP_ID, INEN_INPX_ID)
  VALUES (6, 6, 'SAP', (SELECT INPP_ID FROM PS_INPP_APPLICATION_TYPE WHERE INPP_NAME = 'New' AND INPP_DELETED = 'F'), 0);
INSERT INTO PS_INAP_APP_TIER (INAP_ID, INAP_TID, INAP_INPX_ID, INAP_NAME, INAP_INEN_ID, INAP_INEN_TID, INAP_ORIGINAL_INAA_ID, INAP_INTE_CODE,
  INAP_ORDER, INAP_FRONTEND_IND, INAP_TAC_ORDER, INAP_SPR_ORDER, INAP_LOCATION_X, INAP_LOCATION_Y)
  VALUES (61, 61, 0, 'SAP BW', 6, 6, 0, 'SP', 1, 'F', 0, 0, 0, 0);
INSERT INTO PS_INII_INSTANCE_APPTIER (INII_INCE_ID, INII_INAP_ID) VALUES (621, 61);
INSERT INTO PW_PWII_INSTANCE_ID (PWII_ID, PWII_INSTANCE_ID, PWII_TECHNOLOGY, PWII_SERVER, PWII_INSTANCE_NAME)
  VALUES (621, 621, 'SP', 'saphost.invalid', 'BW1');
-- BW1 among the SAP systems of the SAP focal point's settings (issue 69; PW_SPID_AI_SIDS of db/pw.sql), monitored.
INSERT INTO PW_SPID_AI_SIDS (SPID_SID_KEY, SPID_SID_NAME) VALUES (621, 'BW1');
