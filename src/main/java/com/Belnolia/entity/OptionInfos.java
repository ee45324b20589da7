/*
 * Serializable option values with defaults. The fixed serialVersionUID keeps stored instances
 * compatible across changes to the class.
 */
package com.Belnolia.entity;

import java.io.Serializable;

/** 
 * Function: 配置项类
 */
public class OptionInfos implements Serializable{

	private static final long serialVersionUID = -2300987978907601836L;
	public int muti_screen = 4;
	public int fluency = 1;
	public int isDoubletalk = 0;
	public int ckwurao = 0;
	public int ckVioce = 1;
        public int ptzLength = 3;
	@Override
	public String toString() {
		return "OptionInfos [muti_screen=" + muti_screen + ", fluency="
				+ fluency + ", isDoubletalk=" + isDoubletalk + "]";
	}

}
