/*
 * Supplies the pager base activity with five sync-help pages, each pairing an image with a text.
 * It also sets the header title to the sync-help string during control setup.
 */
package com.zaldemex.iautolink3;

import java.util.Arrays;
import java.util.List;

public class SyncHelpActivity extends ViewPageBaseActivity {
    
    @Override
    protected void initControl(){
        super.initControl();
        // Runs after the base setup; a missing "header" fragment would leave this null and throw
        // at setTitle.
        HeaderFragment headerfrag = (HeaderFragment) getFragmentManager().findFragmentByTag("header");
        headerfrag.setTitle(R.string.sync_help);
    }
    
    @Override
    protected List<ViewPageItem> getViewPageItemList() {
        // Arrays.asList returns a fixed-size list, with the pages in the order written here.
        return Arrays.asList(
                new ViewPageItem(R.drawable.sync1,R.string.sync_help1),
                new ViewPageItem(R.drawable.sync2,R.string.sync_help2),
                new ViewPageItem(R.drawable.sync3,R.string.sync_help3),
                new ViewPageItem(R.drawable.sync4,R.string.sync_help4),
                new ViewPageItem(R.drawable.sync5,R.string.sync_help5)
                );
    }
            
       
}
