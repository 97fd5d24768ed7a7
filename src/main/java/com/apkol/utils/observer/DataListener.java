package com.apkol.utils.observer;

public interface DataListener {
	/**
	 * data may be null, so implementations should check its type.
	 */
	void onDataChanged(Object data);
}
