package com.zaldemex.iautolinkpro.poi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The parsers' own branches that the share screen's run does not take. */
public class POIParserTest {

    /** A dropped pin: decimal degrees become degrees, minutes and seconds; a DMS line is kept. */
    @Test
    public void googlePinGivesCoordinate() {
        ParseResult r = new GooglePOIParser().parseText("40.752726,-73.977229\nhttps://maps.google.com/?q=40.752726,-73.977229");
        assertEquals("40°45'09.8\"N 73°58'38.0\"W", r.getCoordinate());
        assertEquals("40°45'09.8\"N 73°58'38.0\"W", r.getPoiShow());
        assertEquals("", r.getName());

        r = new GooglePOIParser().parseText("20°19'49.68\"N 18°50'26.661\"E\nhttps://goo.gl/maps/x1");
        assertEquals("20°19'49.68\"N 18°50'26.661\"E", r.getCoordinate());
    }

    /** Foursquare's "name - address - link" form and its check-in sentence with the address in brackets. */
    @Test
    public void fourSquareForms() {
        ParseResult r = new FourSquarePOIParser().parseText(
                "Blue Bottle Coffee - 1 Ferry Building, San Francisco - https://foursquare.com/v/blue-bottle/4a1b");
        assertEquals(MapType.FOURSQUARE, r.getType());
        assertEquals("Blue Bottle Coffee", r.getName());
        assertEquals("1 Ferry Building, San Francisco", r.getAddress());

        r = new FourSquarePOIParser().parseText("I'm at Blue Bottle Coffee (1 Ferry Building, San Francisco) https://4sq.com/9Zk2");
        assertEquals("Blue Bottle Coffee", r.getName());
        assertEquals("1 Ferry Building, San Francisco", r.getAddress());
    }

    /** Waze's one-line sentence: the place is cut out of it, its ETA, commas and full stops dropped. */
    @Test
    public void wazeSentenceWithEta() {
        ParseResult r = new WazePOIParser().parseText(
                "I'm on my way to Central Park, New York. ETA: 5 min. Drive there using Waze https://waze.com/ul/hdr5ru7v");
        assertEquals(MapType.WAZE, r.getType());
        assertEquals("Central Park New York", r.getName());
        assertEquals("https://waze.com/ul/hdr5ru7v", r.getLink());
    }
}
