package com.cyrara.nxoueur;

/**
 * 说明：使用教程，即从帮助页面再看一遍引导页，看完后关闭
 */
public class TutorialActivity extends TransferActivity {

	/**
	 * Closes instead of going to SetPassActivity, so the guide returns to the screen that opened
	 * it.
	 */
	@Override
	void done() {
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
