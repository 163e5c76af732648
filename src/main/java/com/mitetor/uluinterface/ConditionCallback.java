/*
 * Predicate callback where check() tells whether the caller's condition holds.
 */
package com.mitetor.uluinterface;

public interface ConditionCallback {
	boolean check();	
}
