/*
 * Second step of changing the gesture password: the MD5 hash of the first drawing arrives in the
 * "savedPass" extra and goes to the GesturePassView in scene 2, which waits for the same pattern
 * to be drawn again. On a match, the new hash is stored in the "applocksp" preferences, where the
 * unlock and check screens read it back, and ShowTipActivity opens. A drawing that is too short or
 * doesn't match only shows a shaking warning. Any pause finishes the screen.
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
import com.soldevia.tool.Md5Utils;
import com.soldevia.view.GesturePassView;

public class AlterPassAgainActivity extends BaseActivity {
	Intent intent;
	SharedPreferences sp;
	private GesturePassView gesturePassView;
	private TextView tv_text;
	private Animation animation;
	private String savedPass;
	private RelativeLayout rl_backarea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alterpassagain);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	private void init() {

		gesturePassView = (GesturePassView) findViewById(R.id.alterpassagain_view_gpv);
		tv_text = (TextView) findViewById(R.id.alterpassagain_tv_text);

		animation = new TranslateAnimation(-20, 20, 0, 0);
		animation.setDuration(50);
		animation.setRepeatCount(2);
		animation.setRepeatMode(Animation.REVERSE);

		intent = getIntent();
		savedPass = intent.getStringExtra("savedPass");

		// The view checks the repeated drawing against this hash from the first step.
		gesturePassView.setSavedPass(savedPass);
		// 场景 2：修改密码第二步（重复输入）
		gesturePassView.setScene(2);
		gesturePassView
				.setOnGestureCompleteListener(new GesturePassView.OnGestureCompleteListener() {

					// state: 0 点数不足, 1 成功, -1 两次不一致
					@Override
					public void onGestureComplete(int state, String inputPwd) {
						if (state == 0) {
							tv_text.setText(R.string.repeatpass_lesspass);
							tv_text.setTextColor(Color.parseColor("#F80000"));
							tv_text.startAnimation(animation);
						} else if (state == 1) {
							// Writes under the same "gesturePass" key that EnterPassActivity and
							// CheckPassActivity load as the saved password, and marks a password
							// as set. commit() writes synchronously, so the new value is stored
							// before this screen finishes.
							sp = getSharedPreferences("applocksp",
									MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putBoolean("isSetPass", true);
							editor.putString("gesturePass",
									new Md5Utils().toMd5(inputPwd, ""));
							editor.commit();

							intent = new Intent(AlterPassAgainActivity.this,
									ShowTipActivity.class);
							// The tip screen gets the drawn pattern as entered, unlike the hashed
							// value kept in preferences.
							intent.putExtra("newPass", inputPwd);
							startActivity(intent);
							AlterPassAgainActivity.this.overridePendingTransition(
									android.R.anim.fade_in,
									android.R.anim.fade_out);
							finish();
						} else if (state == -1) {
							tv_text.setText(R.string.repeatpass_wrongpass);
							tv_text.setTextColor(Color.parseColor("#F80000"));
							tv_text.startAnimation(animation);
						}

					}
				});

		rl_backarea = (RelativeLayout) findViewById(R.id.alterpassagain_rl_backarea);
		rl_backarea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				AlterPassAgainActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Because any pause finishes this step, the hash carried in from the first step is lost
		// and the change must be started over.
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}
}
