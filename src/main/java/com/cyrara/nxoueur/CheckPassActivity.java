/*
 * Checks the current gesture before GetbackpassActivity is opened. The saved hash and the
 * "isHidePass" setting are read from "applocksp" and given to the GesturePassView in scene 0. A
 * correct drawing opens GetbackpassActivity with the drawn pattern in the "plainPass" extra and
 * closes this screen, while a short or wrong drawing shakes a warning instead. As a BaseActivity,
 * it is also subject to the lock check on resume.
 */
package com.cyrara.nxoueur;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.soldevia.view.GesturePassView;

public class CheckPassActivity extends BaseActivity {
	SharedPreferences sp;
	private GesturePassView gesturePassView;
	private TextView tv_text;
	private Animation animation;
	private String savedPass;
	private Boolean isHidePass;
	private RelativeLayout rl_backarea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_checkpass);
		init();

	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	private void init() {
		gesturePassView = (GesturePassView) findViewById(R.id.checkpass_view_gpv);
		tv_text = (TextView) findViewById(R.id.checkpass_tv_text);

		animation = new TranslateAnimation(-20, 20, 0, 0);
		animation.setDuration(50);
		animation.setRepeatCount(2);
		animation.setRepeatMode(Animation.REVERSE);

		sp = getSharedPreferences("applocksp", MODE_PRIVATE);
		// Falls back to the getString default when nothing is stored under "gesturePass"; the view
		// receives that value unchanged.
		savedPass = sp.getString("gesturePass", "");
		isHidePass = sp.getBoolean("isHidePass", false);

		gesturePassView.setSavedPass(savedPass);
		// 场景 0：校验已保存的密码
		gesturePassView.setScene(0);
		gesturePassView.setHidePass(isHidePass);
		gesturePassView
				.setOnGestureCompleteListener(new GesturePassView.OnGestureCompleteListener() {

					// state: 0 点数不足, 1 成功, -1 密码错误
					@Override
					public void onGestureComplete(int state, String inputPwd) {
						if (state == 0) {
							tv_text.setText(R.string.enterpass_lesspass);
							tv_text.setTextColor(Color.parseColor("#F80000"));
							tv_text.startAnimation(animation);
						} else if (state == 1) {
							Intent intent = new Intent(CheckPassActivity.this,
									GetbackpassActivity.class);
							// Only this branch forwards the drawing, and it forwards the pattern
							// as drawn, not the hash from preferences.
							intent.putExtra("plainPass", inputPwd);
							startActivity(intent);
							CheckPassActivity.this.overridePendingTransition(
									android.R.anim.fade_in,
									android.R.anim.fade_out);
							finish();
						} else if (state == -1) {
							tv_text.setText(R.string.enterpass_wrongpass);
							tv_text.setTextColor(Color.parseColor("#F80000"));
							tv_text.startAnimation(animation);
						}

					}
				});
		rl_backarea = (RelativeLayout) findViewById(R.id.checkpass_rl_backarea);
		rl_backarea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				CheckPassActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Any pause closes this check, so the gesture must be drawn again to reach the next
		// screen.
		finish();
	}

	@Override
	public void onBackPressed() {
		// Default back handling runs first; finish() then closes the screen, and the fade replaces
		// the default transition.
		super.onBackPressed();
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}
}
