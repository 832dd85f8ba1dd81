/*
 * Help pager that feeds ten image-and-text items to ViewPageBaseActivity through
 * getViewPageItemList. initControl sets the header title and reveals the help_detail view, which
 * opens ConnectDetailHelpActivity when clicked.
 */
package com.zaldemex.iautolink3;

import java.util.Arrays;
import java.util.List;

public class DeviceConnectHelp extends ViewPageBaseActivity {


    @Override
    protected void initControl() {
        // The base class setup runs first; the title and the detail link are layered on
        // afterwards.
        super.initControl();

        // set title
        HeaderFragment headerFragment = (HeaderFragment) getFragmentManager().findFragmentByTag("header");
        headerFragment.setTitle(R.string.devcon_help_title);

        // The help_detail view is made visible here, then bound to a click. If the layout lacks
        // this id, both calls do nothing without an error.
        showView(R.id.help_detail);

        startActivityOnClick(R.id.help_detail, ConnectDetailHelpActivity.class);
    }

    @Override
    protected List<ViewPageItem> getViewPageItemList() {
        // Each item pairs a drawable with a string resource; Arrays.asList returns a fixed-size
        // list.
        return Arrays.asList(
                new ViewPageItem(R.drawable.imas_phoneap_001, R.string.phone_as_ap_1),
                new ViewPageItem(R.drawable.imas_phoneap_002, R.string.phone_as_ap_2),
                new ViewPageItem(R.drawable.imas_phoneap_003, R.string.phone_as_ap_3),
                new ViewPageItem(R.drawable.imas_phoneap_004, R.string.phone_as_ap_4),
                new ViewPageItem(R.drawable.imas_phoneap_005, R.string.phone_as_ap_5),
                new ViewPageItem(R.drawable.imas_phoneap_006, R.string.phone_as_ap_6),
                new ViewPageItem(R.drawable.imas_phoneap_007, R.string.phone_as_ap_7),
                new ViewPageItem(R.drawable.imas_phoneap_008, R.string.phone_as_ap_8),
                new ViewPageItem(R.drawable.imas_phoneap_009, R.string.phone_as_ap_9),
                new ViewPageItem(R.drawable.imas_phoneap_010, R.string.phone_as_ap_10)
        );
    }
}
