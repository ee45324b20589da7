/*
 * Parses the two local XML caches with the DOM parser, and both methods close their input stream
 * in a finally block. Element names are matched exactly, including case. A missing or malformed
 * value falls back to a default, and a document that fails to parse gives an empty alarm list or a
 * ptz step of 5.
 */
package com.Belnolia.utils;

import com.Belnolia.entity.MessageInfo;

import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlParser {
	/**
	 * 解析报警列表
	 */
	public static ArrayList<MessageInfo> parseAlarmList(FileInputStream is) {
		ArrayList<MessageInfo> alarmList = new ArrayList<MessageInfo>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(is);
			Element root = document.getDocumentElement();
			// getElementsByTagName finds Event elements at any depth below the root, not only its
			// direct children.
			NodeList eventNodes = root.getElementsByTagName("Event");
			for (int k = 0; k < eventNodes.getLength(); k++) {
				// Fields with no matching child element keep whatever MessageInfo's no-argument
				// constructor sets.
				MessageInfo info = new MessageInfo();
				Element eventElement = (Element) eventNodes.item(k);
				NodeList childNodes = eventElement.getChildNodes();
				for (int i = 0; i < childNodes.getLength(); i++) {
					Node node = childNodes.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) node;
						if ("Name".equals(element.getNodeName())) {
							try {
								// For an empty element such as <Name/>, getFirstChild returns
								// null, and the NullPointerException is caught to set "".
								info.setName(element.getFirstChild()
										.getNodeValue());
							} catch (Exception e) {
								info.setName("");
							}
						} else if ("Type".equals(element.getNodeName())) {
							try {
								info.setType(Integer.parseInt(element
										.getFirstChild().getNodeValue()));
							} catch (Exception e) {
								// For example, <Type>abc</Type> throws NumberFormatException and
								// gives -1.
								info.setType(-1);
							}
						} else if ("Message".equals(element.getNodeName())) {
							try {
								info.setMessage(element.getFirstChild()
										.getNodeValue());
							} catch (Exception e) {
								info.setMessage("");
							}
						} else if ("Time".equals(element.getNodeName())) {
							try {
								info.setTime(element.getFirstChild()
										.getNodeValue());
							} catch (Exception e) {
								info.setTime("");
							}
						} else if ("ID".equals(element.getNodeName())) {
							try {
								info.setId(element.getFirstChild()
										.getNodeValue());
							} catch (Exception e) {
								info.setId("");
							}
						} else if ("AlarmId".equals(element.getNodeName())) {
							try {
								info.setAlarmId(element.getFirstChild()
										.getNodeValue());
							} catch (Exception e) {
								info.setAlarmId("");
							}
						} else if ("New".equals(element.getNodeName())) {
							try {
								// Boolean.parseBoolean gives true only for "true" in any case; any
								// other text, such as "yes", gives false without an exception.
								info.setNew(Boolean.parseBoolean(element.getFirstChild()
										.getNodeValue()));
							} catch (Exception e) {
								info.setNew(false);
							}
						}
					}
				}
				// Every Event is added, even one with no recognized children.
				alarmList.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileUtils.close(is);
		}
		return alarmList;
	}
	
	/**
	 * 解析云台步长，取最后一个ptzStep的值，默认或出错时为5
	 */
	public static int parsePtzStep(FileInputStream is){
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(is);
			NodeList configNodes = document.getElementsByTagName("LocalConfig");
			// Stays 5 when no LocalConfig holds a ptzStep element.
			int ptzStep = 5;
			for (int k = 0; k < configNodes.getLength(); k++) {
				Element configElement = (Element) configNodes.item(k);
				NodeList childNodes = configElement.getChildNodes();
				for (int i = 0; i < childNodes.getLength(); i++) {
					Node node = childNodes.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) node;
						// Every ptzStep in every LocalConfig is read in document order, so the
						// last one wins; entries 3 then 7 give 7.
						if ("ptzStep".equals(element.getNodeName())) {
							try {
								ptzStep = Integer.parseInt(element
										.getFirstChild().getNodeValue());
							} catch (Exception e) {
								// One value that cannot be parsed ends the whole scan with 5, even
								// if a valid step came before it.
								return 5;
							}
						}
					}
				}
			}
			return ptzStep;
		} catch (Exception e) {
			return 5;
		} finally {
			FileUtils.close(is);
		}
	}
}
