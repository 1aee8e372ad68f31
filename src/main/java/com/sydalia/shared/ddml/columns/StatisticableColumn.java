/*
 * Shared view of a statistics-table column: its aggregation type, its last-level literal, its name
 * and a nullability setter.
 */
package com.sydalia.shared.ddml.columns;

public interface StatisticableColumn {

	
	/**
	 * @return the type
	 */
	 public String getType() ;

	
	 public String getName() ;


	 public void setNullable(boolean bool) ;

	 public String getLastLevelLiteral();
}
