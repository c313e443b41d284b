/*
 * Stand-in for the native library Bedo, outside code that can't be had: an empty library, so that
 * System.loadLibrary("Bedo") in AldatroActivity.onCreate loads and the start goes on.
 */
