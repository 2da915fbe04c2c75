/*
 * Stand-in for the Adobe AIR runtime's FREExtension (the AIR runtime can't be had here).
 */
package com.adobe.fre;

/**
 * 运行时加载的扩展入口
 */
public interface FREExtension {
    FREContext createContext(String extId);

    void dispose();

    void initialize();
}
