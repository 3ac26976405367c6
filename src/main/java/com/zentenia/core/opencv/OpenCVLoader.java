package com.zentenia.core.opencv;

public class OpenCVLoader {
    /** Loads OpenCV's native library from the app itself; false when it cannot be loaded. */
    public static boolean initDebug() {
        try {
            // Android looks for libopencv_java3.so built for the device's ABI.
            System.loadLibrary("opencv_java3");
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
