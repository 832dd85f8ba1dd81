/*
 * Holds the right-hand pager page and switches its fragmentContent area between a device list and
 * a purchased list. The purchased list is pushed onto the back stack over the device list, so
 * popping returns to it. Refreshing either pops that entry or, with an empty back stack, puts a
 * new device list in place, and a full reset clears the stack and the tagged fragments before
 * adding a new device list.
 */
package com.zaldemex.iautolink3;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldemex.iautolinkpro.util.Logger;

public class PagerRightFragment extends Fragment {
    private static final String TAG = "PagerRightFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.getLogger().d(TAG, "onCreateView");
        return inflater.inflate(R.layout.pager_right_content, container, false);
    }

    public void refreshDeviceListPage() {
        FragmentManager fragmentManager = getFragmentManager();
        // With nothing on the back stack the device list is replaced by a new one; otherwise the
        // top entry is popped, which undoes the purchased-list replace pushed by
        // goToPurchasedListPage.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.fragmentContent, new DeviceListFragment(), "deviceListFragment");
            ft.commit();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    public void goToDeviceListPage() {
        FragmentManager fragmentManager = getFragmentManager();
        // Passing null with POP_BACK_STACK_INCLUSIVE pops every back-stack entry before the tagged
        // fragments are removed and a new device list is added.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (fragmentManager.findFragmentByTag("deviceListFragment") != null) {
            ft.remove(fragmentManager.findFragmentByTag("deviceListFragment"));
        }

        if (fragmentManager.findFragmentByTag("purchasedListFragment") != null) {
            ft.remove(fragmentManager.findFragmentByTag("purchasedListFragment"));
        }
        ft.add(R.id.fragmentContent, new DeviceListFragment(), "deviceListFragment");
        ft.commit();
    }

    public void goToPurchasedListPage(Bundle vehicleInfoBundle) {
        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment purListFrag = new PurchasedListFragment();
        purListFrag.setArguments(vehicleInfoBundle);
        // The vehicle bundle becomes the fragment's arguments, and addToBackStack lets a later pop
        // bring the device list back.
        ft.replace(R.id.fragmentContent, purListFrag, "purchasedListFragment");
        ft.addToBackStack(null);
        ft.commit();
    }
}
