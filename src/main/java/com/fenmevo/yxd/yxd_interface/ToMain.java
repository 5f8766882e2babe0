package com.fenmevo.yxd.yxd_interface;

/**
 * Implemented by the home screen: a page tells it whether the session is active.
 */
public interface ToMain {
    void toMain(boolean isActive);
}
