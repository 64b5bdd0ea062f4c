/*
 * Annotation describing one mapped column: its name, Java type, SQL type and primary-key
 * membership.
 */
package com.ralvenor.db;

public @interface Column {
	String name();
	Class type();
	String sqlType();
	boolean partOfPK();
}
