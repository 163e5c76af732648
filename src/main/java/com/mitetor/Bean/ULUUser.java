package com.mitetor.Bean;

/**
 * The logged-in account handed to the game: uid, token, and whether this login created it.
 */
public class ULUUser {
    public String uid;
    public String token;
    public boolean register;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public boolean isRegister() {
        return register;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }
}
