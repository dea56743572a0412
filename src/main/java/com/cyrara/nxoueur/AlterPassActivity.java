/*
 * First step of changing the gesture password: the user draws a new pattern on the GesturePassView
 * in scene 1. A long-enough pattern is hashed with Md5Utils and passed to AlterPassAgainActivity
 * in the "savedPass" extra for confirmation, and then this screen finishes. A pattern that is too
 * short only shows a shaking warning. Leaving by back, by the back area or by any pause finishes
 * the screen.
 */
package com.cyrara.nxoueur;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.soldevia.tool.Md5Utils;
import com.soldevia.view.GesturePassView;

public class AlterPassActivity extends BaseActivity {
	Intent intent;
	private GesturePassView gesturePassView;
	private TextView tv_text;
	private Animation animation;
	private RelativeLayout rl_backarea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alterpass);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	private void init() {

		gesturePassView = (GesturePassView) findViewById(R.id.alterpass_view_gpv);
		tv_text = (TextView) findViewById(R.id.alterpass_tv_text);

		// Shakes the warning text horizontally between -20 and 20 pixels. Each pass takes 50 ms,
		// and 2 reversed repeats give three passes, 150 ms in all.
		animation = new TranslateAnimation(-20, 20, 0, 0);
		animation.setDuration(50);
		animation.setRepeatCount(2);
		animation.setRepeatMode(Animation.REVERSE);

		// 场景 1：修改密码第一步
		gesturePassView.setScene(1);
		gesturePassView
				.setOnGestureCompleteListener(new GesturePassView.OnGestureCompleteListener() {

					// state: 0 点数不足, 1 成功
					@Override
					public void onGestureComplete(int state, String inputPwd) {
						if (state == 0) {
							tv_text.setText(R.string.setpass_lesspass);
							tv_text.setTextColor(Color.parseColor("#F80000"));
							tv_text.startAnimation(animation);
						} else if (state == 1) {
							// Only the hash leaves this screen, and the next step checks the
							// repeated drawing against it before anything is saved.
							intent = new Intent(AlterPassActivity.this,
									AlterPassAgainActivity.class);
							intent.putExtra("savedPass",
									new Md5Utils().toMd5(inputPwd, ""));
							startActivity(intent);
							finish();
						}

					}
				});

		rl_backarea = (RelativeLayout) findViewById(R.id.alterpass_rl_backarea);
		rl_backarea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				AlterPassActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Because every pause finishes this step, switching away or turning the screen off
		// abandons the change, and it must be started again.
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

}
