/*
 * Holds a job, its result and an id. Setting the job also puts the task on the BackgroundService
 * queue; the no-argument constructor leaves it unqueued.
 */
package com.elretia.jinan.service;

public class ServiceTask {
	public ServiceTask(IServiceTask iServiceTask) {
		this.setiServiceTask(iServiceTask);
	}

	public ServiceTask() {
	}

	private Object result;
	private IServiceTask iServiceTask;//任务
	private int taskId=0;

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public IServiceTask getiServiceTask() {
		return iServiceTask;
	}

	public void setiServiceTask(IServiceTask iServiceTask) {
		BackgroundService.addTask(this);
		this.iServiceTask = iServiceTask;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
}
