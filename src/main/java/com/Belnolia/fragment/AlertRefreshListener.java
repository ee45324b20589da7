/*
 * Callback AlertEventFragment fires after a pull-down alarm query redraws its list.
 */
package com.Belnolia.fragment;

public interface AlertRefreshListener {
    public void onRefreshed();
}
