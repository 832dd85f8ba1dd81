/*
 * Tests the NFC screen's hotspot and theme settings and how they shape the answer written onto a
 * car's tag. The first test edits the hotspot in HotspotActivity, picks a theme in ThemeActivity,
 * then presents tags of two product numbers, coming back each time to the same NfcActivity
 * instance. The second test, on a screen short enough to show one list row, checks that the theme
 * tapped in a scrolled list is the one kept. Both use NfcRun to open the screen and read the
 * answer.
 */
package com.zaldemex.iautolink3.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.zaldemex.iautolink3.R;
import com.zaldemex.stubs.AndroidHost;
import com.zaldemex.stubs.CarNfcTag;
import com.zaldemex.stubs.HeadUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NfcSettingsTest {

    @Test
    public void hotspotAndThemeGoIntoTheAnswer() throws Exception {
        HeadUnit hu = HeadUnit.start(HeadUnit.DEFAULT_SSDP_PORT, HeadUnit.DEFAULT_WS_PORT);
        try {
            AndroidHost host = NfcRun.openNfcScreen();
            Activity nfc = host.front();

            // hotspot editor: an empty name is refused, then name and password come back
            nfc.findViewById(R.id.nfc_hotspot_switch).performClick();
            host.waitFor("hotspot editor", 2000, () -> host.front() instanceof HotspotActivity);
            Activity editor = host.front();
            // With the name field still empty, OK only shows the ssid_empty toast and the editor
            // stays in front.
            editor.findViewById(R.id.hotspot_ok_bt).performClick();
            host.pump(100);
            assertEquals(nfc.getString(R.string.ssid_empty), ShadowToast.getTextOfLatestToast());
            assertSame(editor, host.front());
            // an emoji past the 32 UTF-8 bytes of a name is dropped whole
            EditText ssid = editor.findViewById(R.id.ssid_edit);
            // Thirty-one ASCII characters take 31 bytes, and the emoji would add four more,
            // passing 32; the whole surrogate pair is refused, so no half character is left
            // behind.
            ssid.setText("0123456789012345678901234567890");
            ssid.append("\uD83D\uDE00");
            assertEquals("0123456789012345678901234567890", ssid.getText().toString());
            ssid.setText("MyPhone");
            ((EditText) editor.findViewById(R.id.pwdEdit)).setText("phone-pass");
            editor.findViewById(R.id.hotspot_ok_bt).performClick();
            host.waitFor("NFC screen", 2000, () -> host.front() == nfc);
            assertEquals("MyPhone", NfcRun.text(host, R.id.hotspot_ssid_txt));

            // theme picker: the second theme of the first product
            nfc.findViewById(R.id.nfc_theme_switch).performClick();
            // With the theme switch on, tapping the theme row opens the picker; row 1 of the list
            // is the theme shown back as "Red".
            nfc.findViewById(R.id.theme_show_relative).performClick();
            host.waitFor("theme picker", 2000, () -> host.front() instanceof ThemeActivity);
            ((ListView) host.front().findViewById(R.id.theme_list)).getChildAt(1).performClick();
            host.front().findViewById(R.id.theme_ok_txt).performClick();
            host.waitFor("NFC screen", 2000, () -> host.front() == nfc);
            assertEquals("Red", NfcRun.text(host, R.id.theme_txt));

            CarNfcTag tag = NfcRun.carTag(1);
            host.start(tag.intent());
            // Product 1 matches the tag, so the answer carries the hotspot name and password and
            // theme 1, the row picked above.
            assertEquals("ap MyPhone/phone-pass, theme 1", NfcRun.answer(tag));

            // a head unit of another model: warned, and no theme asked for
            CarNfcTag other = NfcRun.carTag(2);
            host.start(other.intent());
            assertTrue(host.screenTexts(), host.screenTexts().contains(
                    nfc.getString(R.string.product_not_match, "HU-A", "HU-B")));
            // For product 2 the warning names both models, and the answer keeps the hotspot but
            // carries theme 255, as when no theme is chosen.
            assertEquals("ap MyPhone/phone-pass, theme 255", NfcRun.answer(other));
        } finally {
            hu.stop();
        }
    }

    @Test
    @Config(qualifiers = "h260dp")
    public void themeTappedInAScrolledListIsKept() {
        AndroidHost host = NfcRun.openNfcScreen();
        Activity nfc = host.front();
        nfc.findViewById(R.id.nfc_theme_switch).performClick();
        // the list shows one row at a time: Red, below Blue, is tapped with Blue scrolled away
        assertEquals("Red", pickTheme(host, nfc, 1));
        // Red, now preset, is bound again after Blue was tapped
        assertEquals("Blue", pickTheme(host, nfc, 0));
    }

    /**
     * Scrolls so the wanted row is the only visible child and taps it, then scrolls the other way
     * (1 - position swaps 0 and 1) so that child view is rebound to the other theme before OK. The
     * returned text therefore shows whether the tap survived the view being reused.
     */
    private static String pickTheme(AndroidHost host, Activity nfc, int position) {
        nfc.findViewById(R.id.theme_show_relative).performClick();
        host.waitFor("theme picker", 2000, () -> host.front() instanceof ThemeActivity);
        ListView list = host.front().findViewById(R.id.theme_list);
        list.setSelection(position);
        host.pump(100);
        list.getChildAt(0).performClick();
        list.setSelection(1 - position);
        host.pump(100);
        host.front().findViewById(R.id.theme_ok_txt).performClick();
        host.waitFor("NFC screen", 2000, () -> host.front() == nfc);
        return NfcRun.text(host, R.id.theme_txt);
    }
}
