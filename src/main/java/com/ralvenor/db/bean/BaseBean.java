/*
 * Contract for beans that are filled field by field through encape, configured from a Factory,
 * checked with validate, and copied as empty instances.
 */
package com.ralvenor.db.bean;

import com.ralvenor.common.Configurable;
import com.ralvenor.common.resource.factory.Factory;

public interface BaseBean<E extends BaseBean> extends Configurable {
	public void encape(String fieldName, Object fieldValue);
	public void init(Factory factory);
	public boolean validate();
	public E newInstance();
	public String toString();
}
