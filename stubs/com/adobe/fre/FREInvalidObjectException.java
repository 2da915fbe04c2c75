/*
 * Stand-in for the Adobe AIR runtime's FREInvalidObjectException (the AIR runtime can't be had here).
 */
package com.adobe.fre;

/**
 * 值已失效
 */
public class FREInvalidObjectException extends Exception {
}
