package de.galveno.egmmobil;

import org.junit.After;
import org.junit.Before;

import de.galveno.egmmobil.server.ReplacementServer;

/** Each test runs against a fresh replacement server (AppHost.startServer), stopped after the test. */
public abstract class ServerFixture {

    protected ReplacementServer server;

    @Before
    public void startServer() {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        AppHost.stopServer();
    }
}
