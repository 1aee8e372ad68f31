-- Sample rows of Insight (load after db/pmdb.sql and db/pw.sql, into their database pmdb, once the framework server's
-- first start has written this node's server "localhost"): the OS instance of this machine that the collector's
-- products/insight/host/etc/instances.cfg names (3002), in the framework's instances and in the warehouse's.
INSERT INTO PS_INCE_INSTANCE (INCE_ID, INCE_TID, INCE_INPX_ID, INCE_NAME, INCE_INTE_CODE, INCE_INSM_ID, INCE_ENABLED, INCE_MONITORED)
  SELECT 3002, 3002, 0, 'localhost', 'OS', INSM_ID, 'T', 'T' FROM PS_INSM_SERVER_MACHINE WHERE INSM_NAME = 'localhost';
INSERT INTO PW_PWII_INSTANCE_ID (PWII_ID, PWII_INSTANCE_ID, PWII_TECHNOLOGY, PWII_SERVER, PWII_INSTANCE_NAME)
  VALUES (3002, 3002, 'OS', 'localhost', 'localhost');
