/*
 * Marker interface with no methods; implementing it adds no behavior.
 */
package com.ralvenor.common;

public interface XmlNode {

}
