package com.garsalor.stub.server;

/** Test code alone may give a user a paid plan on the server stand-in (which answers unpaid). */
public final class TestBilling {
    public static void setPaid(StubServer server, String username, String plan) {
        server.backend().setPlan(username, plan);
    }
}
