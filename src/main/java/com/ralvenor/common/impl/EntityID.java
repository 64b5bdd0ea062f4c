/*
 * Enumerated identifier that carries a description; the two-argument constructor leaves it out of
 * the per-class registry that EnumID keeps.
 */
package com.ralvenor.common.impl;

public class EntityID extends EnumID<EntityID> {
	private static final long	serialVersionUID	= -6490643494281509985L;
	private String				desc;

	protected EntityID(String id, String desc) {
		super(id);
		this.desc = desc;
	}

	protected EntityID(String id, String desc, boolean addInCollection) {
		super(id, addInCollection);
		this.desc = desc;
	}

	/**
	 * 实例标识描述
	 * @return
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * 标识和描述
	 */
	public String toString() {
		// Id "01" with desc "open" prints as 01:open.
		return this.getId() + ":" + desc;
	}
}
