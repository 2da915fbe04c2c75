/*
 * Stand-in for the Adobe AIR runtime's FREFunction (the AIR runtime can't be had here).
 */
package com.adobe.fre;

/**
 * 运行时按名称调用的扩展函数
 */
public interface FREFunction {
    FREObject call(FREContext ctx, FREObject[] args);
}
