/*
 * Observer type that adds no members to the Notify contract it extends.
 */
package com.ralvenor.tools.observer;

import com.ralvenor.common.Notify;

public interface Observer extends Notify {

}
