/*
 * Holds the name, uid and token of a signed-in account in final fields set once by the
 * constructor; toString prints only name and uid, so the token never shows up in its output.
 */
package com.meizu.gamesdk.model.model;

/**
 * The signed-in account a login hands to the game.
 */
public class MzAccountInfo {
    private final String name;
    private final String uid;
    private final String token;

    public MzAccountInfo(String name, String uid, String token) {
        this.name = name;
        this.uid = uid;
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "MzAccountInfo{name='" + name + "', uid='" + uid + "'}";
    }
}
