package com.zaldemex.iautolink3;

import java.util.Arrays;
import java.util.List;

public class ConnectionConfirmHelpActivity extends ViewPageBaseActivity {

    /**
     * Initialize the control to display date.
     * In initControl you may want to bind the view click event to new intent to start other Activity.
     * This action can be done like this:
     * startActivityOnClick(R.id.target_view, TargetActivity.class);
     */
    @Override
    protected void initControl() {
        // Base setup runs first; this class only replaces the header title.
        super.initControl();
        // The base layout must contain a fragment tagged "header", or setTitle is called on null.
        HeaderFragment headerFragment = (HeaderFragment) getFragmentManager().findFragmentByTag("header");
        headerFragment.setTitle(R.string.comfirm_connect_help_title);
    }

    @Override
    protected List<ViewPageItem> getViewPageItemList() {
        return Arrays.asList(
                new ViewPageItem(R.drawable.connect_confirm_01, R.string.confirm_connect_page_item_1),
                new ViewPageItem(R.drawable.connect_confirm_02, R.string.confirm_connect_page_item_2),
                new ViewPageItem(R.drawable.connect_confirm_03, R.string.confirm_connect_page_item_3),
                new ViewPageItem(R.drawable.connect_confirm_04, R.string.confirm_connect_page_item_4),
                new ViewPageItem(R.drawable.connect_confirm_05, R.string.confirm_connect_page_item_5),
                new ViewPageItem(R.drawable.connect_confirm_06, R.string.confirm_connect_page_item_6)
        );
    }
}
