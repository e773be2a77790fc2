/*
 * Runnable posted to the main thread after a preset theme is written; it passes the written theme
 * to each registered listener, then reports success to the callback if one was given.
 */
package com.zenvovan.keyboard.sdk.database;

import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback;

class NotifyThemeChangedTask implements Runnable {

	final PresetThemeWriteTask writeTask;

	public NotifyThemeChangedTask(PresetThemeWriteTask writeTask) {
		this.writeTask = writeTask;
	}

	@Override
	public void run() {
		for (DatabaseManager.OnChangeThemeListener listener : DatabaseManager.getListeners(writeTask.manager)) {
			listener.onChangeTheme(writeTask.theme);
		}
		CreateThemeCallback callback = writeTask.callback;
		if (callback != null) {
			callback.onComplete(true, writeTask.theme);
		}
	}
}
