/*
 * Base of a chain of parsers. parseText lets this parser handle the text when isMyDuty accepts it
 * and otherwise passes it to nextParse, returning null when no parser in the chain accepts.
 * Subclasses call parseCommon to fill in the share text.
 */
package com.zaldemex.iautolinkpro.poi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class POIParser {

	private POIParser nextParse;

	protected abstract boolean isMyDuty(String text);

	protected abstract ParseResult parseTextSelf(String text);

	public ParseResult parseText(String text) {
		ParseResult result = null;
		if (isMyDuty(text)) {
			result = parseTextSelf(text);
		} else if (nextParse != null) {
			result = nextParse.parseText(text);
		}
		return result;
	}

	public POIParser getNextParse() {
		return nextParse;
	}

	public void setNextParse(POIParser nextParse) {
		this.nextParse = nextParse;
	}

	/**
	 * find() lets the regex match anywhere in the text, not only the whole string.
	 */
	protected boolean judge(String text, String regex) {
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(text);
		return m.find();
	}

	protected ParseResult parseCommon(ParseResult parseResult, String text) {
		String shareText = cutHttpString(text);
		shareText = removeSpecialChar(shareText);
		parseResult.setShareText(shareText);

		return parseResult;
	}

	private static String cutHttpString(String text) {
		// Cuts at the first "http" anywhere in the text, even inside an ordinary word.
		int endIndex = text.indexOf("http");
		if (endIndex >= 0) {
			return text.substring(0, endIndex);
		}
		return text;
	}

	private static String removeSpecialChar(String text) {
		text = text.replace("\n", " ");
		text = text.replace("\r", " ");
		text = text.replace("\ufffd\ufffd", " ");
		text = text.trim();
		text = text.replaceAll(" {2,}", " ");
		return text;
	}
}
