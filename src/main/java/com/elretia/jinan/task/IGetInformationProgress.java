/*
 * Callback from updateUI that carries the finished ServiceTask's id.
 */
package com.elretia.jinan.task;

 public interface IGetInformationProgress {
	public void dealUi(int requesttype);	
}
