/*
 * Help screen for POI transfer built on ViewPageBaseActivity: it sets the header title and
 * supplies seven pages, each pairing a picture with a text resource, in the order they are paged
 * through.
 */
package com.zaldemex.iautolink3;

import java.util.Arrays;
import java.util.List;

public class POITransferHelpActivity extends ViewPageBaseActivity {
    

    @Override
    protected void initControl() {
        super.initControl();
        HeaderFragment fragment = (HeaderFragment) getFragmentManager().findFragmentByTag("header");
        // Expects the base layout to hold a HeaderFragment tagged "header".
        fragment.setTitle(R.string.poi_transfer_help_title);
    }

    @Override
    protected List<ViewPageItem> getViewPageItemList() {
        return Arrays.asList(new ViewPageItem[] {
                new ViewPageItem(R.drawable.poi_transfer_1, R.string.poi_transfer_page_item_1),
                new ViewPageItem(R.drawable.poi_transfer_2, R.string.poi_transfer_page_item_2),
                new ViewPageItem(R.drawable.poi_transfer_3, R.string.poi_transfer_page_item_3),
                new ViewPageItem(R.drawable.poi_transfer_4, R.string.poi_transfer_page_item_4),
                new ViewPageItem(R.drawable.poi_transfer_5, R.string.poi_transfer_page_item_5),
                new ViewPageItem(R.drawable.poi_transfer_6, R.string.poi_transfer_page_item_6),
                new ViewPageItem(R.drawable.poi_transfer_7, R.string.poi_transfer_page_item_7),
        });
    }

}
