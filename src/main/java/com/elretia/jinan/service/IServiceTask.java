/*
 * Job contract: doTask runs on a pool thread, updateUI on the main thread.
 */
package com.elretia.jinan.service;

public interface IServiceTask {
	Object doTask();
	void updateUI(ServiceTask object);
}
