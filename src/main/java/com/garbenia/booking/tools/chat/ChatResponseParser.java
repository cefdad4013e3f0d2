/*
 * Turns a chat reply from XML bytes into a ChatMsg and splits its text around link markers. parse
 * scans the pull-parser events, creates the message at a Response element and fills its text from
 * the first text event after a Content element. It then stamps the message with the current time
 * from getDate and with fixed sender fields. parseText works separately, on the message text.
 */
package com.garbenia.booking.tools.chat;

import android.util.Xml;

import com.garbenia.booking.model.chat.ChatMsg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChatResponseParser {
	
	/**
	 * Builds year-month-day hour:minute without zero padding, so minute 5 appears as ":5".
	 * Calendar.MONTH is zero-based, hence the + 1.
	 */
	public static String getDate(){
		Calendar c = Calendar.getInstance();

		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));
		
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":" + mins);
		
		return sbBuffer.toString();
	}

	public static ChatMsg parse(byte[] response) throws XmlPullParserException, IOException{
		ChatMsg msg = null;
		XmlPullParser pullParser = Xml.newPullParser();
		ByteArrayInputStream bais = new ByteArrayInputStream(response);
		pullParser.setInput(bais, "UTF-8");
		int event = pullParser.getEventType();
		while(event !=XmlPullParser.END_DOCUMENT){
			switch(event){
			case XmlPullParser.START_TAG:
				// Content is written into the message created at Response, so Response must come
				// before Content in the reply.
				if(pullParser.getName().equals("Response")){
					msg = new ChatMsg();
				}else if(pullParser.getName().equals("Content")){
					
					// 移到内容文本
					event = pullParser.next(); 
					// 获取内容
					msg.setText(pullParser.getText());
				}
				break;
			}
			event = pullParser.next();
		}
		
		// Returns null when no Response element was found.
		if(msg!=null){
			msg.setDate(getDate());
			msg.setName("小九");
			msg.setMsgType(true);
		}
		
		return msg;
	}
	
	/**
	 * Drops closing link tags, appends a reply-with-a-number prompt to the related-questions
	 * heading, then splits on opening link tags. The lazy .*? stops at the first quote followed by
	 * ], so 'A[link submit="1"]B[/link]' yields ["A", "B"].
	 */
	public static String[] parseText(String input){
		String[] strs = null;
		
		input = input.replaceAll("\\[/link\\]", "");
		
		input = input.replaceAll("您可能还关注下列相关问题", "您可能还关注下列相关问题，回复数字编号查询");
		
		strs = input.split("\\[link submit=\".*?\"\\]");
		
		return strs;
		
	}
	
}
