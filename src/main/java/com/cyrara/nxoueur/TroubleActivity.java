package com.cyrara.nxoueur;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;

/**
 * Troubleshooting menu that links to the FAQ, white list and tutorial screens.
 */
public class TroubleActivity extends BaseActivity {
	private RelativeLayout rl_backarea, item_faq, item_white, item_tutorial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_trouble);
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
		// The back area and the system back button both finish with the same fade, matching the
		// app's other screens, so leaving this screen looks the same either way.
		rl_backarea = (RelativeLayout) findViewById(R.id.trouble_rl_backarea);
		rl_backarea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TroubleActivity.this.finish();
				TroubleActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		item_faq = (RelativeLayout) findViewById(R.id.trouble_item_faq);
		// Each item opens its screen without finishing this one, so pressing back returns here.
		item_faq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TroubleActivity.this,
						FaqActivity.class);
				startActivity(intent);
				TroubleActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		item_white = (RelativeLayout) findViewById(R.id.trouble_item_white);
		item_white.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TroubleActivity.this,
						WhiteListActivity.class);
				startActivity(intent);
				TroubleActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		item_tutorial = (RelativeLayout) findViewById(R.id.trouble_item_tutorial);
		item_tutorial.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TroubleActivity.this,
						TutorialActivity.class);
				startActivity(intent);
				TroubleActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
	}

	@Override
	public void onBackPressed() {
		TroubleActivity.this.finish();
		TroubleActivity.this.overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

}
