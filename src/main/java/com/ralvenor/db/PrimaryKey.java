/*
 * Annotation listing the column names that form the primary key.
 */
package com.ralvenor.db;

public @interface PrimaryKey {
	String[] columns();
}
