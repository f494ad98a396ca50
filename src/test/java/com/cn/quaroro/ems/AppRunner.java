/*
 * Test runner used by every test class here; it changes only which classes Robolectric's sandbox
 * loads itself.
 */
package com.cn.quaroro.ems;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with org.apache.http taken from the httpclient jar as the app ships it:
 * android-all holds an older part of that package, whose SSLSocketFactory httpclient can't use
 * for the app's HTTPS calls.
 */
public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Classes under org.apache.http. are then loaded from the test classpath instead of being
        // instrumented from android-all, for every test method.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.").build();
    }
}
