/*
 * Holds one permission-name string, reachable as Manifest.permission.service.
 */
package com.zaldemex.iautolink3;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String service = "com.zaldemex.iautolink.service";
    }
}
