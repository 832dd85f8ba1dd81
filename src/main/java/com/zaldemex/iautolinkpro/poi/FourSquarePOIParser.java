/*
 * Turns Foursquare check-in text into a venue name, an address and a link. Text shaped "name -
 * address - link" is split on the dashes. Other text keeps what precedes the Foursquare URL,
 * strips the first matching check-in phrase in regexList, then splits "name (address)".
 */
package com.zaldemex.iautolinkpro.poi;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FourSquarePOIParser extends POIParser {

	/**
	 * Tried in order and the first match wins; group 2 of each pattern holds the venue text.
	 */
	private static List<Pattern> regexList = new ArrayList<Pattern>();
	
	static
	{
		regexList.add(Pattern.compile("(^I'm at)(.*)"));
		
		regexList.add(Pattern.compile("(^Check out)(.*)(on \\@four|on \\#four)"));	
		
		regexList.add(Pattern.compile("(^Checking in at)(.*)(for the first time)"));		

		regexList.add(Pattern.compile("(^I just checked in at|I was at)(.*)(!)"));
		
		regexList.add(Pattern.compile("(\\(\\@)(.*)(\\))"));		
	}
	
	
	@Override
	protected boolean isMyDuty(String text) {
		return judge(text,"https?://4sq.com|https?://foursquare.com");
	}

	@Override
	protected ParseResult parseTextSelf(String text) {
		ParseResult parseResult = new ParseResult();		
		String name = "";
		String address = "";
                String link=null;
				 
	     //匹配  format1
		 Pattern p = Pattern.compile("(.* - ){1,}https?://.*");
		 Matcher m = p.matcher(text);
		 if(!m.matches()){
			 //匹配http
			 Pattern pHttp = Pattern.compile("(.*)(https?://4sq.com.*|https?://foursquare.com.*)");
			 Matcher mHttp = pHttp.matcher(text);
			 // With no Foursquare URL the name stays empty, the later steps are skipped and the
			 // link stays null.
			 if(mHttp.find()){
				name = mHttp.group(1);	
                                link=mHttp.group(2);
			 }
             
			 //依次匹配所有的正则
			 for(Pattern pattern : regexList)
			 {
				 Matcher matcher = pattern.matcher(name);
				 if(matcher.find())
				 {
					 name = matcher.group(2).trim();
					 break;
				 }
			 }	
			 
			 if(!name.equals("")) //需要继续分别取地址和名称
			 {
				 //匹配 名称(地址)
				 p = Pattern.compile("([^\\(]*)\\((.*)\\)");
				 m = p.matcher(name);
				 if(m.find())
				 {
					 name = m.group(1).trim();
					 address = m.group(2).trim();
					 address = cutTail(address,"\\(");
					 address = cutTail(address,"\\|");	
				 }
				 name = cutTail(name, "\\|");
			 }			 
		 }
		 else //format1
		 {
			 String[] arrStr = text.split(" - ");
			 name = arrStr[0].trim();
			 if(arrStr.length > 2)
				 address = arrStr[1].trim();
                         link=arrStr[arrStr.length-1].trim();
		 }							
			
		parseResult.setName(name);
		parseResult.setAddress(address);
                parseResult.setLink(link);
		parseResult.setCoordinate("");
		parseResult.setType(MapType.FOURSQUARE);			
		parseCommon(parseResult,text);
		return parseResult;
	}
	
	/**
	 * Keeps the trimmed text before the last match of regexStr, because the leading group is
	 * greedy; with no match the text is returned unchanged.
	 */
	private String cutTail(String text, String regexStr)
	{
		Pattern pattern = Pattern.compile("(.*)" + regexStr);
		Matcher matcher = pattern.matcher(text);
		if(matcher.find())
		{
			text = matcher.group(1).trim();
		}
		return text;
	}

}
