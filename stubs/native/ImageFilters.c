/*
 * Stand-in for the native library "ImageFilters" that LaunchScreenActivity loads in a static
 * block (System.loadLibrary). No Java method of the app is native, so the library only has to
 * exist: this file builds an empty shared library, libImageFilters.so.
 */
