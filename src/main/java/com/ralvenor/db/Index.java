/*
 * Annotation listing the column names that make up a non-unique index.
 */
package com.ralvenor.db;

public @interface Index {
	String[] columns();
}
