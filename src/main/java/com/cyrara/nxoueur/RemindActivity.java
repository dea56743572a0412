/*
 * Shows a one-time reminder screen with two buttons. Either button stores isRemind=true in the
 * "applocksp" preferences before leaving, so the flag is set whichever choice is made. The
 * positive button then opens TroubleActivity with a fade, while the negative button only closes
 * this screen. StatService is told about each resume and pause.
 */
package com.cyrara.nxoueur;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.mobstat.StatService;

/**
 * 说明：提醒
 */

public class RemindActivity extends BaseActivity{

    private Button btn_negative;
    private Button btn_positive;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind);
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

    /**
     * 初始化控件
     */
    private void init(){
        btn_positive = (Button)findViewById(R.id.remind_btn_positive);
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //存入数据表示不再弹提醒
                SharedPreferences sp = getSharedPreferences("applocksp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // commit() writes synchronously, so the flag is saved before the next screen
                // starts.
                editor.putBoolean("isRemind", true);
                editor.commit();
                //跳转教程页面
                Intent intent = new Intent(RemindActivity.this, TroubleActivity.class);
                startActivity(intent);
                // The fade is set right after startActivity to replace the default transition.
                // finish() then drops this screen, so going back from TroubleActivity does not
                // return here.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        });

        btn_negative = (Button) findViewById(R.id.remind_btn_negative);
        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //存入数据表示不再弹提醒
                SharedPreferences sp = getSharedPreferences("applocksp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("isRemind", true);
                editor.commit();
                //关闭当前页面
                finish();
                // Called after finish() so that closing this screen also uses the fade.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }


}
