package com.apkol.utils.observer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 被观察者: 持有监听者, 把数据分发给每一个监听者
 */
public class MonitorListener {
	/**
	 * Copy-on-write lets listeners remove themselves during a notify, and addIfAbsent skips
	 * duplicates.
	 */
	private final CopyOnWriteArrayList<DataListener> listeners = new CopyOnWriteArrayList<DataListener>();

	public void addListener(DataListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void removeListener(DataListener listener) {
		listeners.remove(listener);
	}

	public void notifyListeners(Object data) {
		for (DataListener listener : listeners) {
			listener.onDataChanged(data);
		}
	}
}
