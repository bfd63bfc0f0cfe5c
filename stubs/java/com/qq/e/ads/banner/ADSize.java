// Stand-in for the GDT ad SDK's ADSize: banner sizes.
package com.qq.e.ads.banner;

public final class ADSize {
    public static final ADSize BANNER = new ADSize();

    private ADSize() {
    }
}
