/*
 * Shows four NFC help pages, each an image with a caption, in the pager from ViewPageBaseActivity.
 * It also titles the header and reveals the help_detail view so that a tap on it opens
 * NFCDetailHelpActivity.
 */
package com.zaldemex.iautolink3;

import java.util.Arrays;
import java.util.List;

public class NFCHelpActivity extends ViewPageBaseActivity {

    @Override
    protected void initControl() {
        // The base pager setup runs first, then the header and the detail link are adjusted.
        super.initControl();

        HeaderFragment headerFragment = (HeaderFragment)getFragmentManager().findFragmentByTag("header");
        headerFragment.setTitle(R.string.nfc_help_title);

        showView(R.id.help_detail);
        startActivityOnClick(R.id.help_detail, NFCDetailHelpActivity.class);
    }

    @Override
    protected List<ViewPageItem> getViewPageItemList() {
        return Arrays.asList(new ViewPageItem(R.drawable.nfc_help_1, R.string.nfc_help_item_1),
                new ViewPageItem(R.drawable.nfc_help_2, R.string.nfc_help_item_2),
                new ViewPageItem(R.drawable.nfc_help_3, R.string.nfc_help_item_3),
                new ViewPageItem(R.drawable.nfc_help_4, R.string.nfc_help_item_4));
    }
}
