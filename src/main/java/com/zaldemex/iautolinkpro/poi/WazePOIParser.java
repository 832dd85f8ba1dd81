/*
 * Extracts a place name and link from Waze share text; address and coordinate are always empty. It
 * first takes the text after the first colon on line one and the link from line two. If that gives
 * no name, it uses the text before the Waze URL, or the whole text, then the place captured by the
 * first matching localized phrase pattern, cut at "ETA:" with commas and periods removed.
 */
package com.zaldemex.iautolinkpro.poi;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WazePOIParser extends POIParser {

	/**
	 * Each pattern's group 2 is the place between a language's leading and trailing phrase; the
	 * first pattern that matches wins, so their order decides ties.
	 */
	private static List<Pattern> regexList = new ArrayList<Pattern>();
	
	static
	{		
		regexList.add(Pattern.compile("(I've sent you a location:)(.*)(\n Drive there using Waze)"));
		
		regexList.add(Pattern.compile("(我给您发送了一个位置)(.*)(, 驾驶 使用位智到那里)"));	

		regexList.add(Pattern.compile("(Te envié una ubicación)(.*)(, Conducir allí usando Waze)"));

		regexList.add(Pattern.compile("(Saya telah menghantar lokasi kepada anda)(.*)(, Pandu ke sana dengan Waze)"));
				
		regexList.add(Pattern.compile("(Enviei para você um local)(.*)(, Dirigir até lá usando o Waze)"));
	
		regexList.add(Pattern.compile("(Enviei-lhe uma localização)(.*)(, Conduzir até lá com o Waze)"));
		
		regexList.add(Pattern.compile("(أرسلت لك موقعًا)(.*)(, انطلق هم يستخدمون )"));
		
		regexList.add(Pattern.compile("(Ek het vir jou 'n ligging gestuur)(.*)(, Ry daarheen met Waze)"));

		regexList.add(Pattern.compile("(Kokapnea bidali dizut)(.*)(, Gidatu hara Waze erabiliz)"));
		
		regexList.add(Pattern.compile("(I'm at|I'm on my way to|Here's the place:)(.*)(Drive there|Drive here)"));
				
		regexList.add(Pattern.compile("(我在|地点在|.*一个位置|.*去往)(.*)(驾驶)"));
		
		regexList.add(Pattern.compile("(Es aquí:|Estoy en camino a|Estoy en)(.*)(Conducir there using Waze|Conducir aquí con Waze|Conducir allí con Waze)"));
				
		regexList.add(Pattern.compile("(Saya sekarang berada di|Saya dalam perjalanan ke|Inilah tempatnya:)(.*)(Pandu there using Waze|Pandu ke sana dengan Waze|Pandu Di sini bersama Waze)"));
				
		regexList.add(Pattern.compile("(O local fica em:)(.*)(Conduzir com o Waze)"));
				
		regexList.add(Pattern.compile("(Estou em|Estou a caminho para|.*Aqui é o local:)(.*)(Dirigir there using Waze|Dirigir aqui com Waze|Dirigir para lá com Waze)"));
				
		regexList.add(Pattern.compile("(Estou em|A caminho de Via|O local fica em:)(.*)(Conduzir there using Waze|Conduzir aqui com o Waze:|Conduzir com o Waze)"));

		regexList.add(Pattern.compile("(انطلق|there with Waze|here with Waze)(.*)(أنا في طريقي إلى|هذا هو المك|أنا في|.*هذا هو المكان)"));
	}	
	
	
	@Override
	protected boolean isMyDuty(String text) {	
		return judge(text,"https?://waze");
	}

	@Override
	protected ParseResult parseTextSelf(String text) {
		ParseResult parseResult = new ParseResult();		
		String name = "";
                String link=null;
		//匹配http
		Pattern pHttp = Pattern.compile("(.*)(https?://waze.*)");
		String[] arrStr = text.split("\n");
		if(arrStr.length >= 2)
		{
			// The ASCII colon is used first; the full-width colon only when no ASCII one exists.
			int index = arrStr[0].indexOf(":");
			if(index < 0)
			   index = arrStr[0].indexOf("：");
			// A colon as the last character leaves the name empty; "Meet me at: Central Park."
			// gives "Central Park" with the final period dropped.
			if(index >= 0 && index < arrStr[0].length() - 1)
			{
				if(arrStr[0].endsWith(".") || arrStr[0].endsWith("。"))
					name = arrStr[0].substring(index + 1, arrStr[0].length() - 1).trim();
				else
					name = arrStr[0].substring(index + 1).trim();
			}
                          // arrStr[1] 为链接
                          Matcher mHttp = pHttp.matcher(arrStr[1]);
		 if(mHttp.find()){
                    link=mHttp.group(2).trim();
                 }
		}
		
		if(name == null || name.length() == 0) //需要继续处理
		{
			//匹配http
			Matcher mHttp = pHttp.matcher(text);
			// The whole text is the default name when no Waze URL is found.
			name = text;
			if(mHttp.find()){
				name = mHttp.group(1).trim();
                                link=mHttp.group(2).trim();
			}
			//依次匹配所有的正则
			for(Pattern p : regexList)
			{
				// Patterns run on the full text, not the URL-stripped name, so a match replaces
				// that name entirely.
				Matcher m = p.matcher(text);
				if(m.find())
				{
					name = m.group(2);
					break;
				}				
			}
			
			// "Central Park, ETA: 5 min" keeps "Central Park," before the last "ETA:", then drops
			// the comma; every period goes as well, so "St. Mark" becomes "St Mark".
			name = cutTail(name, "(ETA\\:)").replace(",","").replace(".","").trim();	
			
		}						
		parseResult.setName(name);
                parseResult.setLink(link);
		parseResult.setAddress("");
		parseResult.setCoordinate("");
		parseResult.setType(MapType.WAZE);		
		parseCommon(parseResult,text);
		return parseResult;
	}

	/**
	 * Keeps the trimmed text before the last match of regexStr; with no match the text is returned
	 * unchanged.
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
