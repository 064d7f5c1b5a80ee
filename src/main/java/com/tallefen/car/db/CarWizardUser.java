/*
 * Plain serializable holder for the login name, password and key that CarWizardDBHelper stores in
 * a carWizardUser row.
 */
package com.tallefen.car.db;

import java.io.Serializable;

public class CarWizardUser implements Serializable {

	private String mUserName;
	private String mPassword;
	private String mUserKey;

	public String getmPassword() {
		return mPassword;
	}

	public String getmUserKey() {
		return mUserKey;
	}

	public String getmUserName() {
		return mUserName;
	}

	public void setmPassword(String mPassword) {
		this.mPassword = mPassword;
	}

	public void setmUserKey(String mUserKey) {
		this.mUserKey = mUserKey;
	}

	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}

}
