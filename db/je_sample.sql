-- Sample rows of the Java performance screens (load after db/tp_sample.sql, into pmdb): the 15-minute time slices
-- (the Shop environment's slice size) of the Shop JVMs shop-jvm1 and shop-jvm2 on server localhost, in the active
-- archive, for the last day up to the last quarter hour before loading, and a named data set of the last hour.
INSERT INTO PS_JESL_SLICE (JESL_ID, JESL_START_TIME, JESL_END_TIME, JESL_HOST_NAME, JESL_JVM_ID, JESL_ARCHIVE_FOLDER, JESL_VENDOR)
  SELECT J.N * 1000 + PWDS_ID, T - 900 * (PWDS_ID + 1), T - 900 * PWDS_ID, 'localhost', J.NAME, 'active', 'TOMCAT'
  FROM (SELECT UNIX_TIMESTAMP() / 900 * 900 AS T FROM (VALUES (0)) AS NOW (Z)) AS NOW, PS_PWDS_DUMMY_SEQUENCE,
    (VALUES (1, 'shop-jvm1'), (2, 'shop-jvm2')) AS J (N, NAME)
  WHERE PWDS_ID < 96;
INSERT INTO PS_JEDS_DATA_SET (JEDS_NAME, JEDS_START_TIME, JEDS_END_TIME, JEDS_ARCHIVE_FOLDER, JEDS_HOST_NAME, JEDS_JVM_ID)
  SELECT 'Shop last hour', MAX(JESL_END_TIME) - 3600, MAX(JESL_END_TIME), 'active', 'localhost', 'shop-jvm1' FROM PS_JESL_SLICE;
