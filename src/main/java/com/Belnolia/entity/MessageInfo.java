package com.Belnolia.entity;

import android.content.Context;
import android.text.TextUtils;

import com.Player.web.response.AlarmInfo;
import com.umeye.PVMSPRO.R;

import java.io.Serializable;

/**
 * One alarm message: from the cloud's alarm list, from a push, or read back from the alarm file.
 */
public class MessageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The device id (sDevId) of the camera that raised the alarm. */
	private String id = "";
	private String alarmId = "";
	private String name = "";
	private int type;
	private String message = "";
	/** "yyyy-MM-dd HH:mm:ss" */
	private String time = "";
	private String alarm_small_image = "";
	/** Not read yet. */
	private boolean isNew = true;

	public MessageInfo() {
	}

	/**
	 * From an alarm of the cloud's list. An alarm without a text gets the word for alarm and its
	 * type.
	 */
	public MessageInfo(Context context, AlarmInfo alarm) {
		id = notNull(alarm.dev_id);
		alarmId = notNull(alarm.alarm_id);
		name = notNull(alarm.dev_name);
		type = alarm.alarm_type;
		if (!TextUtils.isEmpty(alarm.alarm_msg)) {
			message = alarm.alarm_msg;
		} else {
			message = context.getString(R.string.alarm) + " " + alarm.alarm_type;
		}
		time = notNull(alarm.alarm_time);
		alarm_small_image = notNull(alarm.alarm_small_image);
	}

	private static String notNull(String value) {
		return value == null ? "" : value;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(String alarmId) {
		this.alarmId = alarmId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAlarm_small_image() {
		return alarm_small_image;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
}
