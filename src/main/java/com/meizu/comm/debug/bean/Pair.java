/*
 * Mutable, serializable holder of one key and one value. The no-argument constructor and the
 * setters let a JSON reader fill it, and toString shows both fields.
 */
package com.meizu.comm.debug.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * One key and its value, read from the resource-package files as {"key": ..., "value": ...}.
 */
@Keep
public class Pair<K, V> implements Serializable {
    private static final long serialVersionUID = 4930264137564581547L;
    private K key;
    private V value;

    /**
     * Leaves both fields null until the setters run.
     */
    public Pair() {
    }

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    public void setKey(K key) {
        this.key = key;
    }

    public void setValue(V value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "Pair{" +
                "key=" + key +
                ", value=" + value +
                '}';
    }
}
