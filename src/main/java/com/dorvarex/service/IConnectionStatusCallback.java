/*
 * Receives an integer connection state and an info text whenever the state changes.
 */
package com.dorvarex.service;

public interface IConnectionStatusCallback {
	public void connectionStatusChanged(int connectedState,String info);
}
