/*
 * Between start and stop, a DisplayListener stays registered on the main looper, and displays are
 * logged through logDisplay, which wraps each one in DisplayWrapper to read its name, type, owner
 * and address. start logs every display present at that moment; after that the listener logs
 * additions and changes, while a removal logs only the id. The displayManager field doubles as the
 * started flag, since non-null means registered, so repeated calls to start or stop do nothing.
 */
package com.zaldemex.iautolinkpro.common;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

import com.zaldemex.iautolink3.AppLauncherApp;
import com.zaldemex.iautolinkpro.util.DisplayWrapper;
import com.zaldemex.iautolinkpro.util.Logger;

/**
 * Follows the phone's displays while started and logs each one that is present, added, changed
 * or removed, telling a Wi-Fi display apart.
 */
public class AutoLinkDisplayManager {

    private static final String TAG = "AutoLinkDisplayManager";

    private static AutoLinkDisplayManager instance = new AutoLinkDisplayManager();

    private DisplayManager displayManager;

    private DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
            // getDisplay returns null when the display is already gone by the time the callback
            // runs, and logDisplay skips null.
            logDisplay("added", displayManager.getDisplay(displayId));
        }

        @Override
        public void onDisplayChanged(int displayId) {
            logDisplay("changed", displayManager.getDisplay(displayId));
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            // A removed display can no longer be fetched, so only its id is logged.
            Logger.getLogger().i(TAG, "Display removed: " + displayId);
        }
    };

    private AutoLinkDisplayManager() {

    }

    public static AutoLinkDisplayManager getInstance() {
        return instance;
    }

    /**
     * start and stop are synchronized, so concurrent calls cannot register the listener twice.
     */
    public synchronized void start() {
        if (displayManager == null) {
            displayManager = (DisplayManager) AppLauncherApp.getAppContext().getSystemService(Context.DISPLAY_SERVICE);
            // Passing a main-looper Handler makes every callback run on the main thread, whichever
            // thread called start.
            displayManager.registerDisplayListener(displayListener, new Handler(Looper.getMainLooper()));
            // Each display already present is logged once as "present", because the listener only
            // reports later changes.
            for (Display display : displayManager.getDisplays()) {
                logDisplay("present", display);
            }
        }
    }

    public synchronized void stop() {
        if (displayManager != null) {
            // The listener is removed before the field is cleared, so a later start registers it
            // again from scratch.
            displayManager.unregisterDisplayListener(displayListener);
            displayManager = null;
        }
    }

    private void logDisplay(String event, Display display) {
        if (display != null) {
            DisplayWrapper wrapper = new DisplayWrapper(display);
            // The Wi-Fi tag is added only when the wrapper's type equals DisplayWrapper.TYPE_WIFI;
            // the raw type is logged in either case.
            Logger.getLogger().i(TAG, "Display " + event + ": " + display.getDisplayId()
                    + (wrapper.getType() == DisplayWrapper.TYPE_WIFI ? " (Wi-Fi display)" : "")
                    + ", name: " + wrapper.getName() + ", type: " + wrapper.getType()
                    + ", owner: " + wrapper.getOwnerPackageName() + ", address: " + wrapper.getAddress());
        }
    }
}
