/*
 * Parses Google Maps share text line by line. The first line is a degree-minute-second coordinate
 * pair, a decimal "lat,lng" pair converted to that form, or else the place name. The middle lines
 * are joined into the address, and the last line is always taken as the link.
 */
package com.zaldemex.iautolinkpro.poi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GooglePOIParser extends POIParser {

	@Override
	protected boolean isMyDuty(String text) {
		return judge(text,"https?://goo.gl/maps|https?://maps.google|https?://g.co|https?://maps.app.goo.gl");
	}

	@Override
	protected ParseResult parseTextSelf(String text) {
		String name = "";
		String address = "";
		String coordinate = "";		
		ParseResult parseResult = new ParseResult();
		String[] arrStr = text.split("\n");
		if (arrStr.length >= 0) {
			//需要解析为经纬度,格式： 20°19'49.68"N 18°50'26.661"E
			Pattern p = Pattern
					.compile("\\d{1,3}°\\d+'[\\d\\.]{1,}\"[NESW] \\d{1,3}°\\d+'[\\d\\.]{1,}\"[NESW]");
			Matcher m = p.matcher(arrStr[0]);
			if (m.matches()) {
				coordinate = arrStr[0];
			} else {
				Pattern p1 = Pattern
						.compile("(-?\\d{1,3}\\.\\d+),(-?\\d{1,3}\\.\\d+)");
				Matcher m1 = p1.matcher(arrStr[0]);
				if (m1.find()) {
					List<String> resultList = new ArrayList<String>();
					resultList.add(m1.group(1));
					resultList.add(m1.group(2));
					coordinate = getCoordinate(resultList);
				} else {
					name = arrStr[0];
					address = name;
					for (int i = 1; i < arrStr.length - 1; i++) {
						address += " " + arrStr[i];
					}
				}
			}

			// 最后一组为链接
			parseResult.setLink(arrStr[arrStr.length - 1]);
		}

		parseResult.setName(name);
		parseResult.setAddress(address);
		parseResult.setCoordinate(coordinate);
		parseResult.setType(MapType.GOOGLE);
		parseCommon(parseResult, text);
		return parseResult;
	}

	// 经纬度来转换成20°19'49.68"N 18°50'26.661"E格式
	private String getCoordinate(List<String> resultList) {
		// latitude纬度
		float latitude = Float.parseFloat(resultList.get(0));
		String latName = "N";
		if (latitude < 0) {
			latName = "S";
			latitude = -latitude;
		}
		String latitudeStr = floatToNE(latitude);

		// longitude经度
		float longitude = Float.parseFloat(resultList.get(1));
		String lngName = "E";
		if (longitude < 0) {
			lngName = "W";
			longitude = -longitude;
		}
		String longitudeStr = floatToNE(longitude);

		StringBuilder sb = new StringBuilder();
		sb.append(latitudeStr).append(latName).append(" ");
		sb.append(longitudeStr).append(lngName);
		return sb.toString();
	}

	/**
	 * Splits the value into whole degrees, then multiplies the fraction by 60 for minutes and
	 * again for seconds: for 33.5 the degree is 33, the fraction 0.5 gives 30.0 minutes and 0.0
	 * seconds, so the output is 33°30'00.0".
	 */
	private String floatToNE(float num) {
		String degree = "0";
		String min = "00";
		String sec = "00.0";

		String[] arrDM = plain(num).split("\\.");
		if (arrDM.length > 0) {
			degree = arrDM[0];
			if (arrDM.length > 1) {
				num = (num - Integer.parseInt(degree)) * 60;
				String[] arrMS = plain(num).split("\\.");
				if (arrMS.length > 0) {
					min = arrMS[0];
					// Minutes are padded to two digits, so 5 becomes "05".
					if (min.length() == 1) {
						min = "0" + min;
					}

					if (arrMS.length > 0) {
						num = (num - Integer.parseInt(arrMS[0])) * 60;
						sec = plain(num);
						// Seconds below 10 get a leading zero and are then cut to four characters,
						// so 7.5 becomes "07.5" and 49.68 becomes "49.6", truncated and not
						// rounded.
						if (num < 10) {
							sec = "0" + sec;
						}
						if (sec.length() > 4) {
							sec = sec.substring(0, 4);
						}
					}
				}
			}
		}

		StringBuilder sb = new StringBuilder();
		sb.append(degree).append("°");
		sb.append(min).append("'");
		sb.append(sec).append("\"");

		return sb.toString();
	}

	/** The float's own digits, never in scientific notation (5.0E-4 gives "0.00050"). */
	private static String plain(float num) {
		return new BigDecimal(String.valueOf(num)).toPlainString();
	}
}
