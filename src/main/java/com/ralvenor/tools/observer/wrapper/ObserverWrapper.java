package com.ralvenor.tools.observer.wrapper;

import com.ralvenor.tools.observer.Observer;

/**
 * 描述： 监听者包装类<br>
 */

public class ObserverWrapper implements Observer {
	/**
	 * Holds one non-null observer and forwards notice to it unchanged.
	 */
	private Observer observer;

	/**
	 * 构造函数 （监听者不能为空）
	 * @param observer 被包装的监听者
	 */
	public ObserverWrapper(Observer observer) {
		this.observer = observer;

		if (this.observer == null)
			throw new NullPointerException("Argument Observer is Empty!");
	}

	/**
	 * 描述 ：通知动作<br> 
	 * @param maxFailCount 最大尝试次数
	 * @param data 通知数据
	 * @return 是否通知成功
	 */
	public boolean notice(int maxFailCount, byte[] data) {
		return this.getObserver().notice(maxFailCount, data);
	}

	/** 获得包装的监听者<br> */
	private Observer getObserver() {
		return observer;
	}
}
