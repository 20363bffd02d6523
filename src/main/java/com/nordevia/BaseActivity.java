/*
 * Gives every page two shared helpers: one closes the page and one opens another page from a given
 * Intent.
 */
package com.nordevia;

import android.app.Activity;
import android.content.Intent;

/**
 * 所有页面的基类：页面自带标题栏（title、toBack），不使用系统 ActionBar
 */
public class BaseActivity extends Activity {

	/**
	 * 关闭当前页面
	 */
	public void closeActivity() {
		finish();
	}

	/**
	 * 跳转到 intent 指定的页面
	 */
	public void intentTo(Intent intent) {
		startActivity(intent);
	}
}
