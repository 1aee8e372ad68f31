package com.sydalia.shared.pres;

public class LongIPToStrCommand {
	private String firstExp;

	public LongIPToStrCommand(String inputFirstExp) {
		firstExp = inputFirstExp;
	}

	/**
	 * get the dbms specific LongIPToStr function
	 * 
	 * @param dbms - the dbms name
	 * @param version - the dbms version to get the command
	 * @return the dbms specific LongIPToStr function
	 * @throws PresException
	 */
	public String getDbmsSpecificFunction(String dbms, String version) throws PresException
	{
		if (dbms.equalsIgnoreCase("oracle") || dbms.equalsIgnoreCase("udb")) 
			return (new StringBuilder())
			.append("TO_CHAR(TRUNC(").append(firstExp).append(" / 16777216)) || '.' || ")
			.append("TO_CHAR(TRUNC(MOD(").append(firstExp).append(", 16777216) / 65536)) || '.' || ")
			.append("TO_CHAR(TRUNC(MOD(").append(firstExp).append(", 65536) / 256)) || '.' || ")
			.append("TO_CHAR(TRUNC(MOD(").append(firstExp).append(", 256)))").toString();
		else if (dbms.equalsIgnoreCase("mssql") || dbms.equalsIgnoreCase("asa") || dbms.equalsIgnoreCase("hsql"))
			return (new StringBuilder())
			.append("CAST(CAST(").append(firstExp).append(" / 16777216 AS BIGINT) AS VARCHAR)+ '.' + ")
			.append("CAST((CAST(").append(firstExp).append(" AS BIGINT) % (16777216)) / 65536 AS VARCHAR) + '.' + ")
			.append("CAST((CAST(").append(firstExp).append(" AS BIGINT) % (65536)) / 256  AS VARCHAR)+ '.' +")
			.append("CAST((CAST(").append(firstExp).append(" AS BIGINT) % 256) AS VARCHAR)").toString();
		// dbms not supported
		else throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[] { dbms}));
	}
}
