/*
 * Reads and writes a field's value as a string, looked up by field name.
 */
package com.ralvenor.db;

public interface DataFieldImpl {
    String getValueByFieldName(String fieldName);

    void setValueByFieldName(String fieldName, String fieldValue);
}
