/*
 * Single-instance enum whose release does nothing, so callers may call it at any point.
 */
package com.lenovo.payplus.biz;

/**
 * Order queries: none is kept between pays in this bundle, so release has nothing to free.
 */
public enum QueryBiz {
    INIT;

    public void release() {
    }
}
