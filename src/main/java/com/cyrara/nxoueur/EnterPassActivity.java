/*
 * Lock screen that BaseActivity starts whenever "isFrontend" is false. It loads the saved gesture
 * hash and hide setting from "applocksp" and checks the drawing in scene 0. On success it sets
 * "isFrontend" to true and finishes, so the screen underneath resumes unlocked. It extends
 * Activity, not BaseActivity, so it does not run the lock check itself. Back and Home send the
 * whole task to the background instead of closing the lock, and the forgot-password text leaves
 * for ForgetPassActivity.
 */
package com.cyrara.nxoueur;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.soldevia.view.GesturePassView;

public class EnterPassActivity extends Activity {
	Intent intent;
	SharedPreferences sp;
	private GesturePassView gesturePassView;
	private TextView tv_text;
	private Animation animation;
	private TextView tv_forgetpass;
	private String savedPass;
	private boolean isHidePass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_enterpass);
		init();
	}

	private void init() {

		gesturePassView = (GesturePassView) findViewById(R.id.enterpass_view_gpv);
		tv_text = (TextView) findViewById(R.id.enterpass_tv_text);
		tv_forgetpass = (TextView) findViewById(R.id.enterpass_tv_forgetpass);

		animation = new TranslateAnimation(-20, 20, 0, 0);
		animation.setDuration(50);
		animation.setRepeatCount(2);
		animation.setRepeatMode(Animation.REVERSE);

		sp = getSharedPreferences("applocksp", MODE_PRIVATE);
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
							// Committed before finish() so that the BaseActivity resuming next
							// already reads true and does not start this screen again.
							sp = getSharedPreferences("applocksp", MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putBoolean("isFrontend", true);
							editor.commit();

							finish();
							EnterPassActivity.this.overridePendingTransition(
									android.R.anim.fade_in,
									android.R.anim.fade_out);
						} else if (state == -1) {
							tv_text.setText(R.string.enterpass_wrongpass);
							tv_text.setTextColor(Color.parseColor("#F80000"));
							tv_text.startAnimation(animation);
						}

					}
				});

		tv_forgetpass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The flag stays false here, so any BaseActivity screen resumed later starts the
				// lock again.
				intent = new Intent(EnterPassActivity.this,
						ForgetPassActivity.class);
				startActivity(intent);
				EnterPassActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}
		});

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
		// Finishing on pause keeps the lock out of the back stack, and the next resume of a locked
		// screen creates a fresh one.
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home are consumed and move the task behind others, so they cannot dismiss the
		// lock to show the screen below. Other keys return false.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			moveTaskToBack(true);
		} else {
			ret = false;
		}
		return ret;
	}

}
