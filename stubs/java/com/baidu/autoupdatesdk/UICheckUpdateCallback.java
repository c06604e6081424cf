/* Stand-in for the Baidu auto-update SDK's UICheckUpdateCallback (not served): told when a check ends. */
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {

    void onCheckComplete();
}
