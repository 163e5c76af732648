package com.mitetor.uluinterface;

import com.mitetor.Bean.ULUUser;

public interface ULUListener {
    void onInitSuccess();
    void onInitFail(String e);
    void onLoginSuccess(ULUUser user);
    void onLoginFail(String e);
    void onLogoutSuccess();
    void onLogoutFail(String e);
}
