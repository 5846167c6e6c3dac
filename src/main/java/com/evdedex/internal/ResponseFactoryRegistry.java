/*
 * A process-wide singleton with one factory slot; the field is volatile, so a factory set on one
 * thread is seen by every thread that reads it.
 */
package com.evdedex.internal;

/**
 * Holds the factory that SocketManager asks for handlers of server pushes.
 */
public class ResponseFactoryRegistry {
    private static final ResponseFactoryRegistry instance = new ResponseFactoryRegistry();

    public final FactoryHolder factoryHolder = new FactoryHolder();

    public static ResponseFactoryRegistry getInstance() {
        return instance;
    }

    public static final class FactoryHolder {
        public volatile BaseResponseFactory responseFactory;
    }
}
