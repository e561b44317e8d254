/*
 * Declares an empty class with no fields or methods.
 */
package com.weltatix.investor.utils;

public class TargetLayout {
}
