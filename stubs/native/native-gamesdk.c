/* Stand-in for the mini-game SDK's native library libnative-gamesdk.so (can't be had): empty, so that
 * AccountManager's System.loadLibrary("native-gamesdk") finds a library; the SDK declares no native method. */
