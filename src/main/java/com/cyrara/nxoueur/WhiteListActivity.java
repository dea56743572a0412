package com.cyrara.nxoueur;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.soldevia.domain.AppConfig;

/**
 * 说明：白名单设置，显示服务器上的说明页面
 */
public class WhiteListActivity extends BaseActivity {
	private RelativeLayout rl_backarea;
	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_white);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void init() {
		rl_backarea = (RelativeLayout) findViewById(R.id.white_rl_backarea);
		rl_backarea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WhiteListActivity.this.finish();
				WhiteListActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		// The page is fetched from AppConfig.SERVER + AppConfig.WHITE every time the screen is
		// created. JavaScript stays at the WebView default, which is off.
		wv = (WebView) findViewById(R.id.white_wv);
		wv.loadUrl(AppConfig.SERVER + AppConfig.WHITE);
	}
}
