/*
 * Abstract base for a message bean: subclasses fill fields from raw bytes through encape,
 * serialize back through toByteArray, and create fresh instances of their own type through
 * newInstance. The msgTypeType value is fixed by the subclass constructor, and acqBin and merId
 * can be set only from subclasses or this package.
 */
package com.ralvenor.biz.bean;

@SuppressWarnings("rawtypes")
public abstract class TransBean<E extends TransBean> {

	private   String                 transType;
	private   String                 acqBin;
	private   String                 merId;
	private   String                 notifyAddr;
	private   final String           msgTypeType;
	protected TransBean(String msgTypeType) {
		this.msgTypeType = msgTypeType;
	}

	public String getTransType() {
		return transType;
	}
	public void setTransType(String transType) {
		this.transType = transType;
	}	
	public String getAcqBin() {
		return acqBin;
	}
	protected void setAcqBin(String acqBin) {
		this.acqBin = acqBin;
	}
	public String getMerId() {
		return merId;
	}
	protected void setMerId(String merId) {
		this.merId = merId;
	}
	public String getNotifyAddr() {
		return notifyAddr;
	}
	public void setNotifyAddr(String notifyAddr) {
		this.notifyAddr = notifyAddr;
	}
	public String getMsgTypeType() {
		return msgTypeType;
	}
	public abstract void encape(byte[] msg ) ;
	public abstract byte[] toByteArray();
	public abstract E newInstance();
	
}
