/*
 * Stand-in for the Adobe AIR runtime's FREWrongThreadException (the AIR runtime can't be had here).
 */
package com.adobe.fre;

/**
 * 不在运行时的线程中调用
 */
public class FREWrongThreadException extends Exception {
}
