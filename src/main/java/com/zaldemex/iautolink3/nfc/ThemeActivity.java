/*
 * Lets the user pick one theme from a product model's theme group and returns the choice to the
 * caller. initData reads the current theme index and model from the intent and fetches the group
 * from ThemeManager, falling back to the first group when no model is given. initCtrl shows the
 * model and a list whose rows each carry a name, a radio button and a swipeable strip of preview
 * pictures. selectedPosition is shared state: the adapter sets it for the preset row, row taps
 * move it, saveData turns it into result extras, and back compares it with the starting theme to
 * decide whether to confirm before leaving.
 */
package com.zaldemex.iautolink3.nfc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldemex.iautolink3.DialogStyle;
import com.zaldemex.iautolink3.HeaderFragment;
import com.zaldemex.iautolink3.R;
import com.zaldemex.iautolink3.nfc.bean.ThemeGroup;
import com.zaldemex.iautolink3.nfc.common.ThemeManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class ThemeActivity extends Activity {

    private String productModel;
    /**
     * Theme index passed in by the caller, or -1 when absent; it is used only to find the row to
     * pre-check.
     */
    private int themeId = -1;
    private ListView listView;
    private ThemeGroup themeGroup;
    /**
     * List position of the checked theme, or -1. Set both by getView when the preset row is bound
     * while nothing is checked yet, and by taps.
     */
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_theme);
        initData();
        initCtrl();
        setBackListener();
        // Leaving by any path other than saveData reports cancellation.
        setResult(RESULT_CANCELED);
    }

    private void setBackListener() {
        // Relies on a fragment tagged "header" in the layout set above, whose back callback goes
        // through back() like the hardware key.
        HeaderFragment fragment = (HeaderFragment) getFragmentManager().findFragmentByTag("header");
        fragment.setListener(new HeaderFragment.HeaderFragmentListener() {
            @Override
            public void onBack(Activity activity) {
                ((ThemeActivity) activity).back();
            }
        });
    }

    private void initCtrl() {

        TextView modelTextView = (TextView) findViewById(R.id.theme_product_num_txt);
        modelTextView.setText(themeGroup.getModel());

        findViewById(R.id.theme_ok_txt).setOnClickListener(new ClickEvent());

        listView = (ListView) findViewById(R.id.theme_list);
        listView.setAdapter(new ThemeAdapter(themeGroup.getThemes()));
    }

    private void initData() {
        themeId = getIntent().getIntExtra("theme", -1);
        productModel = getIntent().getStringExtra("theme_model");
        // With no model extra, the first group in ThemeManager's list is used, and the model label
        // shows that group's model.
        if (productModel != null)
            themeGroup = ThemeManager.getThemeGroup(productModel);
        else
            themeGroup = ThemeManager.getThemeGroupList().get(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every key is consumed by returning true, and Back is routed to back() instead of the
        // default finish.
        super.onKeyDown(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_BACK)
            back();

        return true;
    }

    private void back() {

        // Example: launched with theme 3, it finishes at once if the checked row holds index 3, or
        // if there is neither a preset nor a pick (both -1); otherwise a confirm dialog asks
        // first.
        int id = getIntent().getIntExtra("theme",  -1);
        int selectedId = -1;
        if (selectedPosition >= 0)
            selectedId = themeGroup.getThemes().get(selectedPosition).getIndex();

        if (id == selectedId)
            finish();
        else
            showConfirmDialog();
    }

    private void showConfirmDialog() {

        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is replaced, because AlertDialog builds
        // its own content when first shown; swapping it afterwards keeps the custom view.
        dlg.show();
        final Window window = dlg.getWindow();
        window.setContentView(DialogStyle.getConfirmView(this));
        window.findViewById(R.id.textView1).setVisibility(View.GONE);
        TextView tv = (TextView) window.findViewById(R.id.text);
        tv.setText(R.string.sure_to_exit_theme);
        tv.setGravity(Gravity.CENTER);
        // The layout's OK button is relabelled No and only closes the dialog, keeping the user on
        // this screen.
        Button no = (Button) window.findViewById(R.id.btn_ok);
        no.setText(R.string.no);
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dlg.dismiss();
            }

        });
        // The cancel button becomes Yes and leaves without a result, so the caller sees
        // RESULT_CANCELED.
        Button yes = (Button) window.findViewById(R.id.btn_cancel);
        yes.setText(R.string.yes);
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dlg.dismiss();
                ThemeActivity.this.finish();
            }

        });

    }

    private class ClickEvent implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.theme_ok_txt:
                    saveData();
                    break;
            }
        }

        private void saveData() {

            // With nothing checked, the user is told to pick a theme and the screen stays open.
            if (selectedPosition < 0) {
                Toast.makeText(ThemeActivity.this, R.string.select_theme, Toast.LENGTH_LONG)
                        .show();
            } else {
                Intent data = new Intent();
                ThemeGroup.Theme theme = themeGroup.getThemes().get(selectedPosition);
                // The caller gets the theme's index, its name and the group's model, which are the
                // extras this screen reads as its preset when launched.
                data.putExtra("theme",  theme.getIndex());
                data.putExtra("theme_name", theme.getName());
                data.putExtra("theme_model", themeGroup.getModel());
                setResult(Activity.RESULT_OK, data);
                ThemeActivity.this.finish();
            }
        }
    }

    private class ThemeAdapter extends BaseAdapter {

        /**
         * Positions in this list are the positions selectedPosition refers to.
         */
        private List<ThemeGroup.Theme> themeList;

        public ThemeAdapter(List<ThemeGroup.Theme> themeList) {

            this.themeList = themeList;
        }

        @Override
        public int getCount() {
            return themeList.size();
        }

        @Override
        public Object getItem(int position) {
            return themeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            ThemeGroup.Theme theme = themeList.get(position);
            // The theme's own index serves as the row id, not its list position.
            return theme.getIndex();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Rows are recycled, so views are looked up once and kept in a ViewHolder on the row's
            // tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(ThemeActivity.this).inflate(R.layout.theme_item, parent, false);

                holder = new ViewHolder();
                holder.nameTxt = (TextView) convertView.findViewById(R.id.theme_txt);
                holder.radioBt = (RadioButton) convertView.findViewById(R.id.theme_radio);
                holder.viewPager = (ViewPager) convertView.findViewById(R.id.theme_viewPager);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ThemeGroup.Theme theme = (ThemeGroup.Theme) getItem(position);
            holder.nameTxt.setText(theme.getName());
            // Binding the preset row while nothing is checked records selectedPosition, so the
            // initial selection is known only once that row has been bound.
            if (position == selectedPosition || selectedPosition < 0 && theme.getIndex() == themeId) {
                holder.radioBt.setChecked(true);
                selectedPosition = position;
            } else {
                holder.radioBt.setChecked(false);
            }

            // A recycled row gets a fresh picture adapter and listener on each bind, so its
            // previews and click target match the new position.
            holder.viewPager.setAdapter(new ThemePagerAdapter(theme.getResIds()));
            OnThemeClickListener clickListener = new OnThemeClickListener(position,
                    parent);
            convertView.setOnClickListener(clickListener);
            holder.radioBt.setOnClickListener(clickListener);
            GestureDetector gestureDetector = new GestureDetector(ThemeActivity.this,
                    clickListener);

            // The pager's tag carries its gesture detector so onTouch can fetch it from the
            // touched view.
            holder.viewPager.setTag(gestureDetector);
            holder.viewPager.setOnTouchListener(clickListener);

            return convertView;
        }
    }

    private class ThemePagerAdapter extends PagerAdapter {

        /**
         * Drawable resource names, resolved to ids only when a page is created.
         */
        private List<String> picList;

        public ThemePagerAdapter(List<String> picList) {

            this.picList = picList;
        }

        @Override
        public int getCount() {
            return picList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Pages are plain image views added straight into the pager and returned as their own
         * keys.
         */
        @Override
        public Object instantiateItem(View view, int position) {

            ImageView img = getImageView(position);
            ((ViewPager) view).addView(img);

            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        private ImageView getImageView(int position) {
            Context context = ThemeActivity.this;
            Resources res = context.getResources();
            String pkgName = context.getPackageName();
            // getIdentifier looks up a drawable with that name in this app's package and returns 0
            // when none exists.
            int resId = res.getIdentifier(picList.get(position), "drawable",
                    pkgName);
            ImageView imageView = new ImageView(ThemeActivity.this);
            imageView.setImageResource(resId);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            return imageView;
        }
    }

    /**
     * One instance per bound row, remembering that row's position; the same object handles row
     * clicks, radio clicks and taps on the preview pager.
     */
    private class OnThemeClickListener extends GestureDetector.SimpleOnGestureListener
            implements View.OnClickListener, View.OnTouchListener {

        private int position;
        /**
         * Held weakly, so a listener kept by a row does not by itself keep the list alive.
         */
        private WeakReference<ViewGroup> viewGroupReference;

        public OnThemeClickListener(int position, ViewGroup viewGroup) {

            this.position = position;
            viewGroupReference = new WeakReference<>(viewGroup);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            onThemeClick();
            // Returning false leaves the event unconsumed; the selection has already been made.
            return false;
        }

        @Override
        public void onClick(View v) {
            onThemeClick();
        }

        private void onThemeClick() {

            if (selectedPosition != position) {
                // A cleared reference means the list is gone, and the tap is ignored.
                ViewGroup viewGroup = viewGroupReference.get();
                if (viewGroup != null) {
                    // Children hold only the rows on screen, from the first visible position on.
                    int first = ((ListView) viewGroup).getFirstVisiblePosition();
                    // Example: with the first visible row at 4 and row 6 checked, the checked row
                    // is child 2. If it has scrolled off, getChildAt gives null and nothing is
                    // unchecked here; getView resets its radio when it is bound again.
                    View selectedRow = viewGroup.getChildAt(selectedPosition - first);
                    if (selectedPosition != -1 && selectedRow != null) {
                        ViewHolder holder = (ViewHolder) selectedRow.getTag();
                        holder.radioBt.setChecked(false);
                    }

                    // The tapped row is on screen, so its child index is within range.
                    ViewHolder holder = (ViewHolder) viewGroup.getChildAt(position - first).getTag();
                    holder.radioBt.setChecked(true);
                    selectedPosition = position;
                }
            }

        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Forward touches on the picture pager to its gesture detector so taps select the theme
            if (v instanceof ViewPager) {
                GestureDetector gestureDetector = (GestureDetector) v.getTag();
                gestureDetector.onTouchEvent(event);
            }

            // Returning false lets the pager still receive the touch, so swiping between pictures
            // keeps working; onSingleTapConfirmed fires only for a tap not followed by a second
            // one.
            return false;
        }
    }

    /**
     * Cached child views of one theme row, stored in the row's tag.
     */
    public final class ViewHolder {

        public TextView nameTxt;
        public RadioButton radioBt;
        public ViewPager viewPager;
    }
}
