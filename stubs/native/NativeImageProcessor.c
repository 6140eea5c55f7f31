/* Stands for the photo filters library's native host library (libNativeImageProcessor.so): the app's
   System.loadLibrary("NativeImageProcessor") needs it; the filter work itself is done in Java by the stand-in. */
