-- Sample rows of the transaction performance focal point (load after db/pmdb.sql and db/pw.sql, into their database pmdb): this
-- node's server (2000, as the framework server's first start writes it), an environment "Shop" with a
-- J2EE app tier and a cluster of two JVMs on this server, the time slice of that environment (15
-- minutes) and the default one (5 minutes), and one J2EE SLA definition.
INSERT INTO PS_INSM_SERVER_MACHINE (INSM_ID, INSM_INPX_ID, INSM_NAME, INSM_FULL_NAME, INSM_PORT)
  VALUES (2000, 0, 'localhost', 'localhost', 19001);
INSERT INTO PS_INEN_ENVIRONMENT (INEN_ID, INEN_ORIGINAL_ID, INEN_NAME, INEN_INPX_ID) VALUES (2, 2, 'Shop', 0);
INSERT INTO PS_INAP_APP_TIER (INAP_ID, INAP_NAME, INAP_INEN_ID, INAP_INTE_CODE, INAP_ORDER, INAP_FRONTEND_IND)
  VALUES (21, 'Java', 2, 'JE', 1, 'T');
INSERT INTO PS_INCL_CLUSTER (INCL_ID, INCL_INPX_ID, INCL_NAME, INCL_PHYSICAL_NAME, INCL_TYPE, INCL_INTE_CODE)
  VALUES (201, 0, 'shop-cluster', 'shop-cluster', 'J2EE', 'JE');
INSERT INTO PS_INCE_INSTANCE (INCE_ID, INCE_TID, INCE_INPX_ID, INCE_NAME, INCE_INTE_CODE, INCE_INSM_ID, INCE_ENABLED,
  INCE_MONITORED, INCE_INCL_ID)
  VALUES (201, 201, 0, 'shop-jvm1', 'JE', 2000, 'T', 'T', 201), (202, 202, 0, 'shop-jvm2', 'JE', 2000, 'T', 'T', 201);
INSERT INTO PS_INII_INSTANCE_APPTIER (INII_INCE_ID, INII_INAP_ID) VALUES (201, 21), (202, 21);
INSERT INTO PS_PWLI_STS_LOAD_INFORMATION (PWLI_ENV_ID, PWLI_SLICE_SIZE) VALUES (0, 300), (2, 900);
INSERT INTO PS_INAD_SLA_DEFS (INAD_ID, INAD_NAME, INAD_INPX_ID, INAD_ENTITY_ID, INAD_TYPE, INAD_INTE_CODE, INAD_RED, INAD_YELLOW)
  VALUES (1, 'Checkout', 0, '/shop/checkout', 'URL', 'JE', 8000, 4000);
