/*
 * Catch-all parser that accepts any text, so it handles whatever the parsers ahead of it in the
 * chain decline. It leaves name, address and coordinate empty, sets the type to UNKOWN and takes
 * the link from a URL if one is present.
 */
package com.zaldemex.iautolinkpro.poi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultPOIParser extends POIParser {

	@Override
	protected boolean isMyDuty(String text) {	
		return true;
	}

	@Override
	protected ParseResult parseTextSelf(String text) {
		ParseResult parseResult = new ParseResult();
		parseResult.setName("");
		parseResult.setAddress("");		
		parseResult.setCoordinate("");
		parseResult.setType(MapType.UNKOWN);
        parseResult.setLink(getLink(text));
		parseCommon(parseResult,text);
		return parseResult;
	}

    private String getLink(String text) {
        String link = null;
        Pattern pattern = Pattern.compile("(.*)(https?://.*)");
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            link = matcher.group(2).trim();
        }
        return link;
    }

}
