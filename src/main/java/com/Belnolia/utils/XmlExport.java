/*
 * Serializes data to XML on a caller-supplied writer using Android's XmlPull serializer.
 * writeEvents emits an Events root with one Event element per message, each holding seven child
 * elements built from the message's getters, and reports any failure as a false return.
 * writeLocalConfig emits a LocalConfig root holding a single ptzStep value and lets serializer
 * errors propagate. Neither method closes the writer, so the caller owns it.
 */
package com.Belnolia.utils;

import android.util.Xml;

import com.Belnolia.entity.MessageInfo;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class XmlExport {
		//将消息列表写入到指定的输出流
		public static boolean writeEvents(List<MessageInfo> infos,OutputStreamWriter outputStream) 
	        throws IllegalArgumentException, IllegalStateException, IOException{
	        // An empty list produces an Events element with no children; a null list or any
	        // serializer or I/O error is caught below and turns into false.
	        try{
	        XmlSerializer serializer = Xml.newSerializer();
	        serializer.setOutput(outputStream);
	        // Writes an XML declaration with UTF-8 and standalone="yes"; the actual bytes are
	        // encoded by the OutputStreamWriter, not by this label.
	        serializer.startDocument("UTF-8", true);
	        serializer.startTag(null, "Events");
	        for(MessageInfo info:infos){
	            serializer.startTag(null, "Event");
	            // A null or an empty namespace both mean no namespace, so these child tags come
	            // out unprefixed, like Event.
	            serializer.startTag("", "ID");
	            serializer.text(String.valueOf(info.getId()));
	            serializer.endTag("", "ID");
	            
	            serializer.startTag("", "AlarmId");
	            serializer.text(String.valueOf(info.getAlarmId()));
	            serializer.endTag("", "AlarmId");
	            
	            serializer.startTag("", "Name");
	            // For object values, String.valueOf writes a null as the literal text "null"
	            // instead of an empty element.
	            serializer.text(String.valueOf(info.getName()));
	            serializer.endTag("", "Name");
	            
	            serializer.startTag("", "Type");
	            serializer.text(String.valueOf(info.getType()));
	            serializer.endTag("", "Type");
	            
	            serializer.startTag("", "Message");
	            serializer.text(String.valueOf(info.getMessage()));
	            serializer.endTag("", "Message");
	            
	            serializer.startTag("", "Time");
	            serializer.text(String.valueOf(info.getTime()));
	            serializer.endTag("", "Time");
	            
	            serializer.startTag("", "New");
	            serializer.text(String.valueOf(info.isNew()));
	            serializer.endTag("", "New");
	            
	            serializer.endTag(null, "Event");
	        }
	        serializer.endTag(null, "Events");
	        // endDocument closes any tags still open and flushes the serializer's output before
	        // true is returned.
	        serializer.endDocument();
	        return true;
	        }catch(Exception e){
	        	return false;
	        }
	    }
		/**
		 * Unlike writeEvents, nothing is caught here, so failures reach the caller as the declared
		 * exceptions. For ptzStep 5, the body written is
		 * <LocalConfig><ptzStep>5</ptzStep></LocalConfig>.
		 */
		public static void writeLocalConfig(int ptzStep,OutputStreamWriter outputStream) 
	        throws IllegalArgumentException, IllegalStateException, IOException
		{
	        XmlSerializer serializer = Xml.newSerializer();
	        serializer.setOutput(outputStream);
	        serializer.startDocument("UTF-8", true);
	        serializer.startTag(null, "LocalConfig");
	            
	            serializer.startTag("", "ptzStep");
	            serializer.text(String.valueOf(ptzStep));
	            serializer.endTag("", "ptzStep");
	            
	        serializer.endTag(null, "LocalConfig");
	        serializer.endDocument();
		}
}
