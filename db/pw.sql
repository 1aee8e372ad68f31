-- warehouse database (pw)

-- API data loader (issue 44): the host dimension that the site's sample loader
-- (products/api/dataloader/config/hosts-loader.xml) fills, and the loader's sequence table
-- (one row a TABLE:COLUMN, the next free key; SequenceMgr).
CREATE TABLE PW_APSQ_SEQ (APSQ_TABLE_COLUMN VARCHAR(255) NOT NULL PRIMARY KEY, APSQ_NEXT_FREE_SEQ INTEGER NOT NULL);
CREATE TABLE PW_APHD_HOST_DIM (APHD_HOST_KEY BIGINT NOT NULL PRIMARY KEY, APHD_HOST_NAME VARCHAR(255) NOT NULL);
