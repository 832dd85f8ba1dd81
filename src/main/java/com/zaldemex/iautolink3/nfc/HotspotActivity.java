/*
 * Lets the user edit a hotspot SSID and password, prefilled from the launching intent's "ssid" and
 * "password" extras. OK saves a non-empty SSID and the password to the private "sp_nfc"
 * preferences and returns them as RESULT_OK extras. Cancel, or leaving any other way, returns the
 * RESULT_CANCELED set in onCreate. A text watcher on the SSID field keeps it within 32 UTF-8 bytes
 * by trimming newly typed or pasted text.
 */
package com.zaldemex.iautolink3.nfc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zaldemex.iautolink3.R;

public class HotspotActivity extends Activity {

    private String TAG = "HotspotActivity";
    private EditText ssidEdit;
    private EditText pwdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotspot);
        initCtrl();
        initData();
        // Set up front so that any exit other than a successful save reports cancellation to the
        // caller.
        setResult(RESULT_CANCELED);
    }

    private void initCtrl() {

        ssidEdit = (EditText) findViewById(R.id.ssid_edit);
        pwdEdit = (EditText) findViewById(R.id.pwdEdit);
        findViewById(R.id.hotspot_cancel_bt).setOnClickListener(new ClickEvent());
        findViewById(R.id.hotspot_ok_bt).setOnClickListener(new ClickEvent());
        // Only the SSID is limited; the password field has no watcher.
        ssidEdit.addTextChangedListener(new ChangeListener());
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing extra gives null, which leaves the field empty.
        ssidEdit.setText(intent.getStringExtra("ssid"));
        pwdEdit.setText(intent.getStringExtra("password"));
    }

    private class ClickEvent implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.hotspot_cancel_bt:
                    HotspotActivity.this.finish();
                    break;
                case R.id.hotspot_ok_bt:
                    saveHotspotInfo();
                    break;
            }

        }

        private void saveHotspotInfo() {

            String ssid = ssidEdit.getText().toString();

            // An empty SSID is refused with a toast, and the screen stays open.
            if (ssid == null || ssid.equals("")) {
                Toast.makeText(HotspotActivity.this, R.string.ssid_empty, Toast.LENGTH_LONG).show();
                return;
            }

            String pwd = pwdEdit.getText().toString();

            SharedPreferences preferences = getSharedPreferences("sp_nfc",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("ssid", ssid);
            editor.putString("password", pwd);
            // commit writes synchronously, so the values are stored before the result is returned.
            editor.commit();

            final Intent data = new Intent();
            data.putExtra("ssid", ssid);
            data.putExtra("password", pwd);
            setResult(Activity.RESULT_OK, data);

            HotspotActivity.this.finish();
        }
    }

    private class ChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // s is the whole new text; start and count locate the characters just inserted.
            String ssid = s.toString();
            if (ssid.isEmpty())
                return;

            try {
                // Truncate the inserted text so the SSID stays within 32 UTF-8 bytes
                byte[] data = ssid.getBytes("UTF-8");
                if (data.length > 32) {
                    String beforeStr = ssid.substring(0, start);
                    int beforeLen = beforeStr.getBytes("UTF-8").length;
                    String afterStr = "";
                    int afterStrLen = 0;
                    if (ssid.length() > start + count) {
                        afterStr = ssid.substring(start + count);
                        afterStrLen = afterStr.getBytes("UTF-8").length;
                    }

                    // Bytes left for the inserted text. For example, a 30-byte SSID with 3 ASCII
                    // characters pasted at index 10 gives beforeLen 10, afterStrLen 20 and
                    // remainLen 2, so only the first two pasted characters stay and the cursor
                    // lands at 12.
                    int remainLen = 32 - beforeLen - afterStrLen;
                    String newStr = beforeStr;

                    int len = 0;
                    // One code point at a time, so an emoji's surrogate pair is kept or dropped
                    // whole.
                    for (int i = 0; i < count; i += Character.charCount(ssid.codePointAt(start+i))) {
                        String temp = ssid.substring(start+i,  ssid.offsetByCodePoints(start+i, 1));
                        int tempLen = temp.getBytes("UTF-8").length;
                        len += tempLen;
                        // Stops at the first code point that would overflow, so later shorter ones
                        // are not squeezed in.
                        if (len > remainLen)
                            break;
                        newStr += temp;
                    }
                    int position = newStr.length();
                    newStr += afterStr;

                    // setText runs this watcher again with start 0 and count covering the whole
                    // text. Text still over 32 bytes is then cut to as many leading code points as
                    // fit, while text within the limit passes unchanged.
                    ssidEdit.setText(newStr);
                    // Places the cursor right after the kept part of the insertion.
                    ssidEdit.setSelection(position);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
