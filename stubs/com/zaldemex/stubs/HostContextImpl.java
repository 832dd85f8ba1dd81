/*
 * Part of the Android host stand-in (see AndroidHost): as Android does, bindService creates the
 * app's service at its first bind, and unbindService refuses a connection that is not bound with
 * IllegalArgumentException, and unbinds a bound one.
 */
package com.zaldemex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class HostContextImpl extends ShadowContextImpl {

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
        AndroidHost.beforeBind(intent);
        return super.bindService(intent, conn, flags);
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection conn) {
        if (!shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(conn)) {
            throw new IllegalArgumentException("Service not registered: " + conn);
        }
        super.unbindService(conn);
    }
}
