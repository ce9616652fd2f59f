/*
 * Stand-in for SmartRefreshLayout's RefreshLayout (the library is not served by any registry): the
 * type the refresh and load-more callbacks are handed.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
