/*
 * Writes the alarm list and the ptz step to files through XmlExport, creating each file if it is
 * missing and replacing any earlier content. saveAlarmList returns XmlExport's result, or false on
 * any exception.
 */
package com.Belnolia.utils;

import com.Belnolia.entity.MessageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

public class XmlWriter {
	/**
	 * 保存告警列表
	 */
	public static boolean saveAlarmList(String filePath,List<MessageInfo> alarmList){
		
		File file = new File(filePath);
		OutputStreamWriter writer = null;
		try {
			if(!file.exists()){
				file.createNewFile();
			}
			// FileOutputStream in its default mode truncates the existing file before writing.
			FileOutputStream fos = new FileOutputStream(file);
			writer = new OutputStreamWriter(fos);
			//wirte data to file
			return XmlExport.writeEvents(alarmList, writer);
		} catch (Exception e) {
			System.out.println("保存记录出错");
			e.printStackTrace();
			return false;
		} finally {
			if (writer != null) {
				try {
					// Closing flushes the writer's buffered text; an error while closing is only
					// printed and does not change the returned value.
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 保存ptz设置信息
	 */
	public static void savePtzStep(int ptzStep,String filePath) {
		try {
			File file = new File(filePath);
			if(!file.exists()){
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			OutputStreamWriter writer = new OutputStreamWriter(fos);
			//wirte data to file
			XmlExport.writeLocalConfig(ptzStep, writer);
			// Closing flushes the OutputStreamWriter so the text written by XmlExport reaches the
			// file.
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
