/*
 * Annotation giving a table's name and the names of its columns.
 */
package com.ralvenor.db;

public @interface Table {
	String name();
	String [] columns();
}
