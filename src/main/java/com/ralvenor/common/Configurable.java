/*
 * Lets a bean read its settings from the Factory that created it.
 */
package com.ralvenor.common;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.exception.BaseException;

/**
 * A bean that takes its settings from the Factory that created it.
 */
public interface Configurable {
	void init(Factory factory) throws BaseException;
}
