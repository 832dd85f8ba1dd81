/*
 * Shows a swipeable series of pages, each with an optional picture and an optional caption, and a
 * row of dot indicators that follows the current page. Subclasses supply the pages through
 * getViewPageItemList. initControl builds one indicator per page and attaches an adapter and a
 * page-change listener to the pager. The adapter inflates a page view on demand from the item at
 * that position. The listener passes the selected position to updateGroup, which swaps indicator
 * images using curPosition as the only shared state.
 */
package com.zaldemex.iautolink3;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public abstract class ViewPageBaseActivity extends BaseActivity {

    /**
     * Pages from the subclass, read by the adapter for its count and page contents, so it is set
     * in initControl before the adapter is attached.
     */
    private List<ViewPageItem> viewPageItemList;
    private ViewGroup pageFlagGroup;
    /**
     * Index of the page whose indicator shows the selected image; it starts at 0 to match the
     * first page the pager shows.
     */
    private int curPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {

        setContentView(R.layout.activity_view_page_base);
    }

    @Override
    protected void initControl() {

        // These lookups need the layout from setContentView to be in place already.
        pageFlagGroup = (ViewGroup) findViewById(R.id.viewGroup);
        viewPageItemList = getViewPageItemList();

        // Indicators are added in item order, so child i of pageFlagGroup belongs to page i, which
        // updateGroup relies on. Only the first starts selected, matching curPosition = 0. An empty
        // list adds none.
        for (int i = 0; i < viewPageItemList.size(); i++) {
            if (i == 0) {
                ImageView curImageView = new ImageView(this);
                curImageView.setImageResource(R.drawable.ia_al_018b);
                pageFlagGroup.addView(curImageView);
            } else {
                ImageView otherImageView = new ImageView(this);
                otherImageView.setImageResource(R.drawable.ia_al_018);
                pageFlagGroup.addView(otherImageView);
            }
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.guidePages);

        ViewPageAdapter pageAdapter = new ViewPageAdapter();
        viewPager.setAdapter(pageAdapter);

        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
    }

    /**
     * Moves the selected image from the old indicator to the new one, so going from page 0 to page
     * 2 resets child 0 and highlights child 2; selecting the same page again changes nothing.
     */
    private void updateGroup(int position) {

        if (curPosition != position) {
            ((ImageView) pageFlagGroup.getChildAt(curPosition)).setImageResource(R.drawable.ia_al_018);
            ((ImageView) pageFlagGroup.getChildAt(position)).setImageResource(R.drawable.ia_al_018b);

            curPosition = position;
        }
    }

    /**
     * BitmapFactory returns null if the stream cannot be decoded; the stream is closed after.
     */
    public Bitmap decodeImage(int resId, Bitmap.Config decodeConfig) {

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The caller chooses the pixel format; the adapter passes RGB_565, which stores two bytes
        // per pixel with no alpha, half the memory of ARGB_8888.
        opt.inPreferredConfig = decodeConfig;

        try (InputStream in = getResources().openRawResource(resId)) {
            return BitmapFactory.decodeStream(in, null, opt);
        } catch (IOException e) {
            // A read or close failure also yields null, so callers see the same result as for an
            // undecodable stream.
            return null;
        }
    }

    /**
     * Called once from initControl; the returned list fixes both the page count and the number of
     * indicators.
     */
    protected abstract List<ViewPageItem> getViewPageItemList();

    /**
     * One page: a resource id for the picture and a string id for the caption, where 0 in either
     * leaves that part as the layout has it.
     */
    protected class ViewPageItem {

        private int imgId;
        private int imgDescId;

        public ViewPageItem(int imgId, int imgDescId) {

            this.imgId = imgId;
            this.imgDescId = imgDescId;
        }

        public int getImgId() {

            return imgId;
        }

        public void setImgId(int imgId) {

            this.imgId = imgId;
        }

        public int getImgDescId() {

            return imgDescId;
        }

        public void setImgDescId(int imgDescId) {

            this.imgDescId = imgDescId;
        }
    }

    private class ViewPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {

            return viewPageItemList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // Pages are keyed by their own view, since instantiateItem returns the view it adds.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {

            view.removeView((View) object);
        }

        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(ViewGroup view, int position) {

            // Inflated without a parent; the container receives it through addView below.
            View pageView = ViewPageBaseActivity.this.getLayoutInflater().inflate(R.layout.help_item, null);

            ViewPageItem viewPageItem = viewPageItemList.get(position);

            // 0 is never a valid resource id, so it marks a page without caption text.
            if (viewPageItem.getImgDescId() != 0) {
                TextView textView = (TextView) pageView.findViewById(R.id.helpitem_textView);
                textView.setText(viewPageItem.getImgDescId());
            }

            if (viewPageItem.getImgId() != 0) {
                // Decoded afresh each time the pager creates this page, and a null result leaves
                // the image view empty.
                Bitmap bmp = decodeImage(viewPageItem.getImgId(), Bitmap.Config.RGB_565);
                ImageView imageView = (ImageView) pageView.findViewById(R.id.helpitem_imageView);
                imageView.setImageBitmap(bmp);
            }

            view.addView(pageView);

            return pageView;
        }
    }

    /**
     * Only page selection is acted on; the scroll callbacks are left empty.
     */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {

            updateGroup(position);
        }
    }
}
