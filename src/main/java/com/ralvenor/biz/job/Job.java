/*
 * Single callback that receives a TransBean of any subtype to process.
 */
package com.ralvenor.biz.job;

import com.ralvenor.biz.bean.TransBean;

@SuppressWarnings("rawtypes")
public interface Job {
	public void execute(TransBean bean);
}
