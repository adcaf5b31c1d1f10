package com.bravario.aircarowner.testsupport;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import server.BackendServer;

/**
 * Robolectric runner that starts the backend stand-in once per test JVM, on a free port, and
 * points the app at it before any app class loads. This package and the server's are shared
 * with every sandbox, so tests reach the one running server through {@link #SERVER}.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public static final BackendServer SERVER;

    static {
        try {
            SERVER = BackendServer.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("aircarowner.server", "http://127.0.0.1:" + SERVER.port() + "/");
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.bravario.aircarowner.testsupport.")
                .doNotAcquirePackage("server.")
                .build();
    }
}
