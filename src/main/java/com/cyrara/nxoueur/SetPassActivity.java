/*
 * First step of gesture setup. It puts the GesturePassView in scene 1 and waits for its status.
 * Status 0 shows a red message with a shake and keeps the user here to redraw. Status 1 converts
 * the entered pattern with Md5Utils, passes the result as "savedPass" to RepeatPassActivity and
 * closes this screen. Other statuses are ignored, and nothing is written to preferences at this
 * step.
 */
package com.cyrara.nxoueur;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.soldevia.tool.Md5Utils;
import com.soldevia.view.GesturePassView;

/**
 * 说明：设置密码
 */

public class SetPassActivity extends Activity{

    private GesturePassView gesturePassView;
    private TextView tv_text;
    private Animation animation;


    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setpass);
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

    private void init(){
        //gpv密码响应控件
        gesturePassView = (GesturePassView)findViewById(R.id.setpass_view_gpv);
        //提示信息
        tv_text = (TextView) findViewById(R.id.setpass_tv_text);
        //提示动画
        animation = new TranslateAnimation(-40, 40, 0, 0);
        // Repeat count 2 with REVERSE gives three 50 ms passes between -40 and +40 pixels, a wider
        // shake than the repeat screen's ±20.
        animation.setDuration(50);
        animation.setRepeatCount(2);
        animation.setRepeatMode(Animation.REVERSE);
        //gpv响应相关，场景1为设置新密码
        gesturePassView.setScene(1);
        gesturePassView.setOnGestureCompleteListener(new GesturePassView.OnGestureCompleteListener() {
            @Override
            public void onGestureComplete(int status, String enterPassword) {
                //0表示连续画点数不足
                if(status == 0) {
                    tv_text.setText(R.string.setpass_lesspass);
                    tv_text.setTextColor(Color.parseColor("#F80000"));
                    tv_text.startAnimation(animation);
                }
                //1表示密码有效
                else if(status == 1) {
                    intent = new Intent(SetPassActivity.this, RepeatPassActivity.class);
                    //加密密码
                    Md5Utils md5Utils = new Md5Utils();
                    String md5Pass = md5Utils.toMd5(enterPassword, "");
                    // Only the converted value leaves this screen. RepeatPassActivity gives it to
                    // its own view and converts the second entry with the same call.
                    intent.putExtra("savedPass", md5Pass);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    // The fade is set right after startActivity, and finish() drops this screen so
                    // that going back does not return to the first draw.
                    finish();
                }
            }
        });
    }
}
