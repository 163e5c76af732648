/*
 * Callback reporting a completed logout, with no failure method declared.
 */
package com.mitetor.uluinterface;

public interface LogoutListener {
	public void onLogoutSuccess();
}
