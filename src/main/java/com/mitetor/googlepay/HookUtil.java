/*
 * Declares a public class with no fields or methods.
 */
package com.mitetor.googlepay;

public class HookUtil {

}
