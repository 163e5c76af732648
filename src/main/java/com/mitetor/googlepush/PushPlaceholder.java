/*
 * Declares an empty public class in the push package with no members.
 */
package com.mitetor.googlepush;

public class PushPlaceholder{
}
