package com.mitetor.utils;

/**
 * One traceroute hop: the host name (label), the address answering (value) and its time in ms
 * (weight).
 */
public class LabeledValue {
    public String label;
    public String value;
    public float weight;

    public LabeledValue(String label, String value, float weight) {
        this.label = label;
        this.value = value;
        this.weight = weight;
    }

    public String getValue() {
        return value;
    }

    public float getWeight() {
        return weight;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label + " " + value + " " + weight + "ms";
    }
}
