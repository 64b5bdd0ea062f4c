/*
 * Declares a configurable listener with three callbacks, each taking a request and response: walk,
 * before service and after service.
 */
package com.ralvenor.service.listener;

import com.ralvenor.common.Configurable;
import com.ralvenor.service.Request;
import com.ralvenor.service.Response;

public interface Listener extends Configurable {
	void doWalk(Request context, Response response);
	void doBeforeService(Request context, Response response);
	void doAfterService(Request context, Response response);
}
