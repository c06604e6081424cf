/*
 * Callback that a task's updateUI calls after it handles its result.
 */
package com.elretia.jinan.task;

 public interface IGetInformationDealUI {
	public void dealUi();
}
