/* Stand-in for the native library "nicai" that SDKWrapper loads in its static block.
 * The real library can't be had and no class of the SDK declares a native method,
 * so this stand-in is empty: it only lets System.loadLibrary("nicai") succeed. */
