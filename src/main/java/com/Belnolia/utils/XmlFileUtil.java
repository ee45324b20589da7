/*
 * Reads the local XML settings files, creating a missing file as an empty one and returning a
 * default. If the file or its parsing fails, readPtzStep returns 5 and readAlarmList returns an
 * empty list.
 */
package com.Belnolia.utils;

import com.Belnolia.entity.MessageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Description:xml操作封装类
 *
 */
public class XmlFileUtil {
	/**
	 * 读取云台步长，文件不存在或读取失败时返回5
	 */
	public static int readPtzStep(String filePath) {
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				// The empty file is created, and 5 is returned without parsing.
				file.createNewFile();
				return 5;
			}
			return XmlParser.parsePtzStep(new FileInputStream(file));
		} catch (IOException e) {
			return 5;
		}
	}

	public static List<MessageInfo> readAlarmList(String filePath) {
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}else{
				// An existing but empty file fails to parse inside parseAlarmList, which then
				// returns an empty list.
				return XmlParser.parseAlarmList(new FileInputStream(file));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new ArrayList<MessageInfo>();
	}
}
