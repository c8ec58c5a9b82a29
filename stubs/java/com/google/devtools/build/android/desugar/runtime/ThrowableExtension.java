// Stand-in for the desugar runtime's ThrowableExtension (injected into APKs by the Android build, in no registry).
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
