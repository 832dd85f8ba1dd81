/*
 * Holds one parsed location. getPoiShow and getResult build their values on first call and cache
 * them, so later setter calls do not change them unless setPoiShow or setResult overwrite the
 * cache.
 */
package com.zaldemex.iautolinkpro.poi;

public class ParseResult {

	/**
	 * Appended as the last line of getResult: 1 for a known map type, 0 for UNKOWN.
	 */
	public static final int FLAG_ALLOW = 1;
	public static final int FLAG_UNALLOW = 0;

	private String name;				
	private String address;
	private String coordinate;
	private String shareText;
	private String poiShow;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCoordinate() {
		return coordinate;
	}
	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}	
	public String getShareText() {
		return shareText;
	}
	public void setShareText(String shareText) {
		this.shareText = shareText;
	}
	public String getPoiShow() {
		if(poiShow == null){
			// For a known type the label falls back from name to address to coordinate to
			// shareText, taking the first that is not empty.
			if(type == MapType.UNKOWN){
				poiShow = shareText;
			}
			else{				
				if (!name.equals("")) {
					poiShow = name;
				} else if (!address.equals("")) {
					poiShow = address;
				} else if (!coordinate.equals("")) {
					poiShow = coordinate;
				} else {
					poiShow = shareText;
				}
			}
		}
		return poiShow;
	}
	public void setPoiShow(String poiShow) {
		this.poiShow = poiShow;
	}
	public String getResult() {
		if(result == null){
			int flag=FLAG_ALLOW;
			if(type == MapType.UNKOWN){
				flag = FLAG_UNALLOW;
			}
			StringBuilder sb = new StringBuilder();
			// Five lines: name, address, shareText, coordinate and the flag; a Foursquare venue
			// with no coordinate gives "Cafe\nMain St\nCafe Main St\n\n1", and a null field is
			// written as "null".
			sb.append(name).append("\n");
			sb.append(address).append("\n");
			sb.append(shareText).append("\n");
			sb.append(coordinate).append("\n");
			sb.append(String.valueOf(flag));
			result = sb.toString();
		}
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public MapType getType() {
		return type;
	}
	public void setType(MapType type) {
		this.type = type;
	}
        public String getLink() {
            return link;
        }
        
        public void setLink(String link) {
            this.link = link;
        }
	/**
	 * 判断解析是否有效
	 */
	public boolean isParseCorrect() {
		// Null and empty strings both count as missing, and one filled field is enough.
		return isNotEmpty(name) || isNotEmpty(address) || isNotEmpty(coordinate);
	}
	
	private boolean isNotEmpty(String str) {
		return str != null && !str.isEmpty();
	}
	
	private String result;		
	private MapType type;
        private String link;

}
