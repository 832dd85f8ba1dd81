/*
 * Map sources a shared location can come from, each carrying a fixed integer code.
 */
package com.zaldemex.iautolinkpro.poi;

public enum MapType {
	GOOGLE(1),
	FOURSQUARE(2),
	WAZE(3),
	UNKOWN(0);
	private int type;
	
	private MapType(int type){
		this.type = type;
	}
	
	public int getType(){
		return this.type;
	}
}
