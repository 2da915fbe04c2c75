/*
 * Stand-in for the Adobe AIR runtime's FRETypeMismatchException (the AIR runtime can't be had here).
 */
package com.adobe.fre;

/**
 * 值的类型不符
 */
public class FRETypeMismatchException extends Exception {

    public FRETypeMismatchException(String message) {
        super(message);
    }
}
