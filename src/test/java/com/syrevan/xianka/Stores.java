package com.syrevan.xianka;

import static org.junit.Assume.assumeTrue;

/** The one shared assumption for tests that reach the ObjectBox store. */
public final class Stores {

    private Stores() {
    }

    /** ObjectBox's JVM native library (objectbox-linux) is served for x86_64 only. */
    public static void assumeObjectBox() {
        String arch = System.getProperty("os.arch");
        assumeTrue("ObjectBox has no native library for " + arch, arch.equals("amd64") || arch.equals("x86_64"));
    }
}
