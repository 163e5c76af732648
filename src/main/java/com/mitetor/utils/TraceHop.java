package com.mitetor.utils;

/**
 * One traceroute hop: the host name, the address answering and its time in ms.
 */
public class TraceHop {
    public String hostName;
    public String address;
    public float timeMs;

    public TraceHop(String hostName, String address, float timeMs) {
        this.hostName = hostName;
        this.address = address;
        this.timeMs = timeMs;
    }

    public String getAddress() {
        return address;
    }

    public float getTimeMs() {
        return timeMs;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    @Override
    public String toString() {
        return hostName + " " + address + " " + timeMs + "ms";
    }
}
