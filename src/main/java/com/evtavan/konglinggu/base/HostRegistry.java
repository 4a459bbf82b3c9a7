/*
 * Holds the single HostContext in a static field; getHost returns null until setHost runs.
 */
package com.evtavan.konglinggu.base;

public final class HostRegistry {

    private static HostContext host;  // 宿主上下文

    public static HostContext getHost() {
        return host;
    }

    public static void setHost(HostContext theHost) {
        host = theHost;
    }
}
