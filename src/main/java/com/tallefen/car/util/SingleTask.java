/*
 * Runs a callback supplied by the caller at most once per arming: setRunned(false) arms it, run()
 * invokes executeTask and then sets runned to true, so repeated run() calls do nothing.
 */
package com.tallefen.car.util;

public class SingleTask {

	private String ueSn;
	private SingleTaskCallBack singleTaskCallBack;
	private boolean runned = true;

	public interface SingleTaskCallBack {
		void executeTask();
	}

	public SingleTask(String ueSn) {
		super();
		this.ueSn = ueSn;
	}

	public SingleTaskCallBack getSingleTaskCallBack() {
		return singleTaskCallBack;
	}

	public String getUeSn() {
		return ueSn;
	}

	public boolean isRunned() {
		return runned;
	}

	public void run() {
		if (runned == false) {
			// A callback must be set before run(); if executeTask throws, runned stays false and
			// the next run() tries again.
			singleTaskCallBack.executeTask();
			runned = true;
		}
	}

	public void setRunned(boolean runned) {
		this.runned = runned;
	}

	public void setSingleTaskCallBack(SingleTaskCallBack singleTaskCallBack) {
		this.singleTaskCallBack = singleTaskCallBack;
	}

	public void setUeSn(String ueSn) {
		this.ueSn = ueSn;
	}
}
