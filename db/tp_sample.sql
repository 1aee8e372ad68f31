-- Sample rows of the transaction performance focal point (load after db/pmdb.sql and db/pw.sql, into their database pmdb,
-- once the framework server's first start has written this node's server "localhost"): an environment "Shop" with a
-- J2EE app tier and a cluster of two JVMs on this server, the time slice of that environment (15
-- minutes) and the default one (5 minutes), and one J2EE SLA definition.
INSERT INTO PS_INEN_ENVIRONMENT (INEN_ID, INEN_ORIGINAL_ID, INEN_NAME, INEN_INPX_ID) VALUES (2, 2, 'Shop', 0);
INSERT INTO PS_INAP_APP_TIER (INAP_ID, INAP_TID, INAP_INPX_ID, INAP_NAME, INAP_INEN_ID, INAP_INEN_TID, INAP_ORIGINAL_INAA_ID, INAP_INTE_CODE,
  INAP_ORDER, INAP_FRONTEND_IND, INAP_TAC_ORDER, INAP_SPR_ORDER, INAP_LOCATION_X, INAP_LOCATION_Y)
  VALUES (21, 21, 0, 'Java', 2, 2, 0, 'JE', 1, 'T', 0, 0, 0, 0);
INSERT INTO PS_INCL_CLUSTER (INCL_ID, INCL_INPX_ID, INCL_NAME, INCL_PHYSICAL_NAME, INCL_TYPE, INCL_INTE_CODE)
  VALUES (201, 0, 'shop-cluster', 'shop-cluster', 'J2EE', 'JE');
INSERT INTO PS_INCE_INSTANCE (INCE_ID, INCE_TID, INCE_INPX_ID, INCE_NAME, INCE_INTE_CODE, INCE_INSM_ID, INCE_ENABLED,
  INCE_MONITORED, INCE_INCL_ID, INCE_CRITICALITY)
  SELECT J.ID, J.ID, 0, J.NAME, 'JE', INSM_ID, 'T', 'T', 201, 20
  FROM (VALUES (201, 'shop-jvm1'), (202, 'shop-jvm2')) AS J (ID, NAME), PS_INSM_SERVER_MACHINE WHERE INSM_NAME = 'localhost';
INSERT INTO PS_INII_INSTANCE_APPTIER (INII_INCE_ID, INII_INAP_ID) VALUES (201, 21), (202, 21);
INSERT INTO PS_PWLI_STS_LOAD_INFORMATION (PWLI_ENV_ID, PWLI_SLICE_SIZE) VALUES (0, 300), (2, 900);
INSERT INTO PS_INAD_SLA_DEFS (INAD_ID, INAD_NAME, INAD_INPX_ID, INAD_ENTITY_ID, INAD_TYPE, INAD_INTE_CODE, INAD_RED, INAD_YELLOW)
  VALUES (1, 'Checkout', 0, '/shop/checkout', 'URL', 'JE', 8000, 4000);
