/*
 * Annotation listing the column names that form a unique index.
 */
package com.ralvenor.db;

public @interface UniqueIndex {
	String[] columns();
}
