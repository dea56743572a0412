package com.cyrara.nxoueur;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明：常见问题，每行一问一答
 */
public class FaqActivity extends BaseActivity {
	private RelativeLayout rl_backarea;
	private ListView lv_list;
	/**
	 * Each row is {question, answer}. init reads index 0 and 1, so every row needs at least two
	 * strings.
	 */
	private String[][] faqs = {
			{ "如何给应用加锁？", "在主界面的“建议加锁”或“全部应用”中点击应用即可加锁，再次点击则解锁；已加锁的应用都列在“已加锁”中。" },
			{ "什么是智能模式？", "开启后，解锁过一次的应用在关闭屏幕之前不再要求输入手势密码。" },
			{ "什么是保持开启？", "开启后应用锁成为设备管理器，不能被直接卸载；取消激活后才能卸载。" },
			{ "忘记手势密码怎么办？", "先在设置的“找回密码”中绑定邮箱；忘记密码时在解锁界面点击“忘记密码”，输入绑定的邮箱，密码会发送到该邮箱。" },
			{ "小米手机上应用锁不起作用？", "小米系统会限制后台服务，请按照“白名单设置”中的说明把应用锁加入白名单。" } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_faq);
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
		rl_backarea = (RelativeLayout) findViewById(R.id.faq_rl_backarea);
		rl_backarea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FaqActivity.this.finish();
				FaqActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		// The keys "question" and "answer" must match the from array passed to the SimpleAdapter
		// below.
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (String[] faq : faqs) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("question", faq[0]);
			item.put("answer", faq[1]);
			data.add(item);
		}
		lv_list = (ListView) findViewById(R.id.faq_lv_list);
		// The from and to arrays pair by position: "question" fills troubleitem_tv_question and
		// "answer" fills troubleitem_tv_answer.
		lv_list.setAdapter(new SimpleAdapter(this, data, R.layout.item_troubleitem,
				new String[] { "question", "answer" }, new int[] {
						R.id.troubleitem_tv_question, R.id.troubleitem_tv_answer }));
	}
}
