/*
 * Second step of gesture setup. It receives the converted pattern from SetPassActivity in the
 * "savedPass" extra, hands it to the GesturePassView in scene 2, and reacts to the status the view
 * reports. Statuses 0 and -1 show a red error message with a short shake, and status 1 saves the
 * setup to "applocksp" and opens MainActivityForVOne. Any other status is ignored.
 */
package com.cyrara.nxoueur;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * 说明：重复密码
 */

public class RepeatPassActivity extends Activity{

    private GesturePassView gesturePassView;
    private TextView tv_text;
    private Animation animation;

    Intent intent;
    private String savedPass;

    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_repeatpass);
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
        gesturePassView = (GesturePassView)findViewById(R.id.repeatpass_view_gpv);
        //提示信息
        tv_text = (TextView) findViewById(R.id.repeatpass_tv_text);
        //提示动画
        animation = new TranslateAnimation(-20, 20, 0, 0);
        // Repeat count 2 with REVERSE gives three 50 ms passes that slide the text between -20 and
        // +20 pixels, a 150 ms shake.
        animation.setDuration(50);
        animation.setRepeatCount(2);
        animation.setRepeatMode(Animation.REVERSE);
        //传参密码
        intent = getIntent();
        // This is null if the activity is started without the extra. The value goes to the view
        // unchanged.
        savedPass = intent.getStringExtra("savedPass");
        //gpv相关，场景2为重复密码
        gesturePassView.setSavedPass(savedPass);
        gesturePassView.setScene(2);
        gesturePassView.setOnGestureCompleteListener(new GesturePassView.OnGestureCompleteListener() {
            @Override
            public void onGestureComplete(int status, String enterPassword) {
                //0表示连续画点数不足
                if(status == 0) {
                    tv_text.setText(R.string.repeatpass_lesspass);
                    tv_text.setTextColor(Color.parseColor("#F80000"));
                    tv_text.startAnimation(animation);
                }
                //1表示两次密码一致
                else if(status == 1) {
                    //将设置密码的状态写入sharedPreferences
                    sp = getSharedPreferences("applocksp", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("isSetPass", true);
                    //加密密码
                    Md5Utils md5Utils = new Md5Utils();
                    // The entered pattern goes through the same toMd5 call that SetPassActivity
                    // used for savedPass. The result, not the raw pattern, is stored under
                    // gesturePass.
                    String md5Pass = md5Utils.toMd5(enterPassword, "");
                    editor.putString("gesturePass", md5Pass);
                    //设置前后台状态为前台
                    editor.putBoolean("isFrontend", true);
                    // isSetPass, gesturePass and isFrontend are written in one commit, so all
                    // three are saved together before the main screen opens.
                    editor.commit();
                    //跳转主界面
                    intent = new Intent(RepeatPassActivity.this, MainActivityForVOne.class);
                    startActivity(intent);
                    // finish() removes this screen, so going back from the main screen does not
                    // return to the repeat step.
                    finish();
                }
                //-1表示密码错误
                else if(status == -1) {
                    tv_text.setText(R.string.repeatpass_wrongpass);
                    tv_text.setTextColor(Color.parseColor("#F80000"));
                    tv_text.startAnimation(animation);
                }
            }
        });
    }
}
