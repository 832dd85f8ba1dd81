package com.zaldemex.iautolink3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldemex.stubs.AndroidHost;
import com.zaldemex.stubs.HeadUnit;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** POI transfer: places shared from map apps are kept, swiped away and sent to the head unit. */
@RunWith(RobolectricTestRunner.class)
public class PoiTransferTest {

    static final String GOOGLE = "Central Station\n89 E 42nd St, New York, NY 10017\nhttps://maps.app.goo.gl/cs42";
    static final String WAZE = "I've sent you a location: Central Park, New York.\n"
            + " Drive there using Waze: https://waze.com/ul/hdr5ru7v";

    static Activity share(AndroidHost host, String text) {
        return host.start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
    }

    static String rows(Activity a) {
        ListView list = a.findViewById(R.id.slideCutListView);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            sb.append(((TextView) row.findViewById(R.id.list_item)).getText()).append('|');
        }
        return sb.toString();
    }

    /** Drags row 0 sideways across most of the list, as a finger does. */
    static void swipeFirstRow(AndroidHost host, ListView list) {
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    5 + i * list.getWidth() * 0.16f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP,
                5 + list.getWidth() * 0.8f, y, 0));
        host.pump(600);
    }

    /** One run, as the link service and its statics outlive a test method. */
    @Test
    public void sharedPlacesAreKeptSwipedAndSentToTheCar() throws Exception {
        HeadUnit headUnit = HeadUnit.start(HeadUnit.DEFAULT_SSDP_PORT, HeadUnit.DEFAULT_WS_PORT);
        try {
            AndroidHost host = new AndroidHost();
            share(host, GOOGLE);
            Activity poi = share(host, WAZE);
            assertEquals("Central Park, New York|Central Station|", rows(poi));
            host.rotate(); // the screen is rebuilt, the share not taken twice
            assertEquals("Central Park, New York|Central Station|", rows(host.front()));

            // six shares in all: the oldest (Central Station) is dropped
            for (int i = 3; i <= 6; i++) {
                poi = share(host, "Stop " + i + "\n" + i + " Main St\nhttps://maps.app.goo.gl/s" + i);
            }
            assertEquals("Stop 6|Stop 5|Stop 4|Stop 3|Central Park, New York|", rows(poi));

            ListView list = poi.findViewById(R.id.slideCutListView);
            swipeFirstRow(host, list);
            assertEquals("Stop 5|Stop 4|Stop 3|Central Park, New York|", rows(poi));

            // linked to the head unit: Connect toggles the user's flag, and Send follows it
            Button connect = poi.findViewById(R.id.ConnectStatus);
            Button send = poi.findViewById(R.id.SendToNavi);
            host.waitFor("link", 10000, () -> send.isEnabled());
            connect.performClick();
            assertEquals("Connect", connect.getText().toString());
            assertFalse(send.isEnabled());
            connect.performClick();
            assertEquals("Disconnect", connect.getText().toString());
            assertTrue(send.isEnabled());

            send.performClick();
            host.waitFor("POIs at the head unit", 5000, () -> headUnit.pois().size() == 4);
            List<String> pois = headUnit.pois();
            JSONObject first = new JSONObject(pois.get(0));
            assertEquals("Stop 5", first.getString("Name"));
            assertEquals("Stop 5 5 Main St", first.getString("DetailInfo"));
            assertEquals("Stop 5 5 Main St", first.getString("OriginalText"));
            assertEquals("Central Park, New York", new JSONObject(pois.get(3)).getString("Name"));

            // a share from an app it doesn't know, or one it can't read, keeps nothing and says why
            poi = share(host, "Lunch at Luigi's? http://example.com/luigi");
            assertTrue(host.screenTexts().contains(poi.getString(R.string.no_support_app)));
            host.dialog().findViewById(R.id.btn_ok).performClick();
            poi = share(host, "https://4sq.com/3xYz9Q");
            assertTrue(host.screenTexts().contains(poi.getString(R.string.no_support_data)));
            assertEquals("Stop 5|Stop 4|Stop 3|Central Park, New York|", rows(poi));
            // a share that carries no text opens the list as it is
            poi = host.start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, "Lunch"));
            assertEquals("Stop 5|Stop 4|Stop 3|Central Park, New York|", rows(poi));
        } finally {
            headUnit.stop();
        }
    }
}
