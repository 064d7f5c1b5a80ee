/*
 * Carries a message type and an action id between components. The single-argument constructor
 * leaves actionID at ACTION_DEFAULT; the two-argument one sets both fields.
 */
package com.tallefen.car.model;

public class MyEvent {
	private int type;
	/**
	 * Stays -1 unless the two-argument constructor or setActionID supplies an action.
	 */
	private int actionID = ACTION_DEFAULT;

	/**
	 * The action codes run from 0 to 18 with no repeats, and the message types below run from 1 to
	 * 9. The two ranges overlap numerically, so a value means nothing without knowing which field
	 * it came from.
	 */
	public static final int ACTION_DEFAULT = -1;
	public static final int ACTION_getAuthorizeCode = 0;
	public static final int ACTION_checkUe = 1;
	public static final int ACTION_UEList = 2;
	public static final int ACTION_authRecords = 3;
	public static final int ACTION_Calender = 4;
	public static final int ACTION_UeStatus = 5;
	public static final int ACTION_ProtectSetting = 6;
	public static final int ACTION_bindUe = 7;
	public static final int ACTION_reqAttentionResult = 8;
	public static final int ACTION_reqAuthResult = 9;
	public static final int ACTION_reqRefuseResult = 10;
	public static final int ACTION_checkSimNum = 11;
	public static final int ACTION_MODIFY_PSW = 12;
	public static final int ACTION_getBTKeyInfo = 13;
	public static final int ACTION_UPDATE = 14;
	public static final int ACTION_deleteUE = 15;
	public static final int ACTION_fconfirm = 16;
	public static final int ACTION_queryUE = 17;
	public static final int ACTION_btkey_getAuthorizeCode = 18;

	// 消息类型
	public static final int MSG = 1;
	public static final int MSG_MAIN = 2;
	public static final int MSG_SESSION_OUT = 3;
	public static final int MSG_AUTO_LOGIN_SUCCESS = 4;
	public static final int MSG_REFRESH_UE = 5;
	public static final int MSG_NO_FAULT = 6;
	public static final int MSG_HAVE_FAULT = 7;
	public static final int MSG_UPDATE_SUCCESS = 8;
	public static final int MSG_LOAD_UE_LIST = 9;

	public MyEvent(int type) {
		this.type = type;
	}

	/**
	 * Takes the action first and the type second, the reverse of the field order above.
	 */
	public MyEvent(int actionID, int type) {
		this.actionID = actionID;
		this.type = type;
	}

	/**
	 * @return the actionID
	 */
	public int getActionID() {
		return actionID;
	}

	public int getType() {
		return type;
	}

	public void setActionID(int actionID) {
		this.actionID = actionID;
	}

	public void setType(int type) {
		this.type = type;
	}
}
