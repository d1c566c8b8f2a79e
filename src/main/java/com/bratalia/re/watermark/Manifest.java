/*
 * Exposes a single permission name as a compile-time string constant.
 */
package com.bratalia.re.watermark;

public final class Manifest {
    public static final class permission {
        public static final String TT_PANGOLIN="com.bratalia.re.watermark.openadsdk.permission.TT_PANGOLIN";
    }
}
