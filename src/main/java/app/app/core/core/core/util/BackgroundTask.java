/*
 * Watches the system clipboard through one shared instance and hands each new clipboard text to
 * registered listeners. register attaches clipListener once; each change then runs onClipChanged,
 * which skips the event when the app is not in the foreground or no listener is set, and otherwise
 * reads the text and passes it to every listener.
 */
package app.app.core.core.core.util;

import android.content.ClipboardManager;

import java.util.HashSet;

import lib.util.ClipboardHelper;

public class BackgroundTask {

	// 单例实例
	public static BackgroundTask instance;
	// 监听器集合
	public final HashSet<EmptyStub> listeners = new HashSet<>();
	// 剪切板变化监听器
	public final ClipboardManager.OnPrimaryClipChangedListener clipListener = () -> onClipChanged();
	// 是否已注册
	public boolean registered = false;

	/**
	 * 获取单例实例
	 * @return BackgroundTask实例
	 */
	public static BackgroundTask getInstance() {
		if (instance == null) {
			instance = new BackgroundTask();
		}
		return instance;
	}

	/**
	 * 剪切板内容变化时的处理
	 */
	private void onClipChanged() {
		if (!AppActivityManager.getInstance().isForeground()) {
			return;
		}
		if (listeners.isEmpty()) {
			return;
		}
		ClipboardHelper.readText(s -> {
			notifyListeners(s);
		});
	}

	/**
	 * 通知所有监听器
	 * @param s 变化后的文本内容
	 */
	private void notifyListeners(String s) {
		for (EmptyStub emptyStub : listeners) {
			if (emptyStub == null) {
				continue;
			}
			emptyStub.onTextChanged(s);
		}
	}

	/**
	 * 添加剪切板变化监听器
	 * @param emptyStub 监听器实例
	 */
	public void addListener(EmptyStub emptyStub) {
		// Null is ignored; the set keeps each listener once, so repeated adds still notify it
		// once.
		if (emptyStub == null) {
			return;
		}
		listeners.add(emptyStub);
	}

	/**
	 * 移除剪切板变化监听器
	 * @param emptyStub 监听器实例
	 */
	public void removeListener(EmptyStub emptyStub) {
		if (emptyStub == null) {
			return;
		}
		listeners.remove(emptyStub);
	}

	/**
	 * 注册剪切板变化监听器
	 */
	public void register() {
		// The flag stops clipListener from being attached twice, which would deliver each change
		// twice.
		if (registered) {
			return;
		}
		ClipboardHelper.getClipboardManager().addPrimaryClipChangedListener(clipListener);
		registered = true;
	}

	/**
	 * 剪切板文本变化监听接口
	 */
	public interface EmptyStub {
		/**
		 * 文本内容变化时的回调
		 * @param text 变化后的文本内容
		 */
		void onTextChanged(String text);
	}
}
