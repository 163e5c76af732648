/*
 * Account callback: success or failure of init, login and logout; login success carries the user.
 */
package com.mitetor.uluinterface;

import com.mitetor.Bean.ULUUser;

public interface ULUListener {
    void onInitSuccess();
    void onInitFail(String error);
    void onLoginSuccess(ULUUser user);
    void onLoginFail(String error);
    void onLogoutSuccess();
    void onLogoutFail(String error);
}
