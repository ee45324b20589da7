package com.Belnolia.entity;

import android.content.Context;

import com.umeye.PVMSPRO.R;

/**
 * Texts for the codes that a login answers: the device errors (negative) and the cloud's reply
 * codes.
 */
public class LoginStateCode {
	private static final int USERID_ERROR = -101;
	private static final int USERPWD_ERROR = -102;
	private static final int REJECT_ACCESS = -111;
	private static final int CLOUD_UNKNOWN_USER = 406;
	private static final int CLOUD_WRONG_PASSWORD = 512;

	public static String GetDes(int code, Context context) {
		switch (code) {
			case USERID_ERROR:
			case CLOUD_UNKNOWN_USER:
				return context.getString(R.string.NPC_D_MPI_MON_ERROR_USERID_ERROR);
			case USERPWD_ERROR:
			case CLOUD_WRONG_PASSWORD:
				return context.getString(R.string.NPC_D_MPI_MON_ERROR_USERPWD_ERROR);
			case REJECT_ACCESS:
				return context.getString(R.string.connect_fail);
			default:
				// Any other code keeps its number, so the failure can still be told apart.
				return context.getString(R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL) + " (" + code + ")";
		}
	}
}
