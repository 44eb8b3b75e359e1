/*
 * Shares one Prometheus counter of transport exceptions through a single-constant enum.
 */
package com.dradevo.rtws.transport.metrics;

import io.prometheus.client.Counter;

public enum CommonTransportMetricHolder {

    instance;

    /**
     * Registered with the default registry at class initialisation; each increment needs one value
     * for the type label.
     */
    public static final Counter exceptionCounter = Counter.build()
        .name("transport_exception_total")
        .labelNames("type")
        .help("Total number of exceptions thrown by transports.")
        .register();

}
