package sx.kdd.com;

import java.io.IOException;

import backend.Backend;
import sx.common.base.BaseApp;

/** Starts the backend stand-in once, on a free local port, and points the app at it and its chat relay. */
public final class TestServers {
    private static Backend backend;
    private static int port;

    private TestServers() {
    }

    /** Call before the app's first request: the app reads its base URL once. */
    public static synchronized Backend backend() throws IOException {
        if (backend == null) {
            backend = Backend.start(port, Backend.SEED);
            port = Integer.parseInt(backend.baseUrl().replaceAll(".*:(\\d+)/$", "$1"));
        }
        BaseApp.Companion.setReleaseBaseUrl(backend.baseUrl());
        BaseApp.Companion.setReleaseImSocketUrl(backend.live.imSocketUrl());
        return backend;
    }

    /** Stops the stand-in; the next {@link #backend()} starts a fresh one on the same port. */
    public static synchronized void stop() {
        backend.stop();
        backend = null;
    }
}
