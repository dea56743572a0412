package com.cyrara.nxoueur;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;

/**
 * 说明：引导页，首次启动后显示，看完或跳过后去设置密码
 */
public class TransferActivity extends Activity {
	private ViewPager viewPager;
	private LinearLayout ll_dots;
	private Button btn_start, btn_quit;
	/**
	 * The page count, the number of dots and the last-page check all follow guides.length. Adding
	 * an image adds a page and a dot.
	 */
	private int[] guides = { R.drawable.guide_a, R.drawable.guide_b,
			R.drawable.guide_c, R.drawable.guide_d, R.drawable.guide_e };
	/**
	 * Sized from guides when the activity is constructed, so guides must be set before this line.
	 */
	private ImageView[] dots = new ImageView[guides.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_transfer);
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
		viewPager = (ViewPager) findViewById(R.id.transfer_viewpager);
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return guides.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page key is the ImageView itself, as returned by instantiateItem.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(TransferActivity.this);
				// Stretches the image to fill the page, ignoring its aspect ratio.
				page.setScaleType(ImageView.ScaleType.FIT_XY);
				page.setImageResource(guides[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});

		// 每页一个圆点，当前页为 dot_true
		ll_dots = (LinearLayout) findViewById(R.id.transfer_ll);
		for (int i = 0; i < dots.length; i++) {
			dots[i] = new ImageView(this);
			dots[i].setPadding(8, 0, 8, 0);
			ll_dots.addView(dots[i]);
		}
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});

		View.OnClickListener doneListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				done();
			}
		};
		// Both buttons call done(), so skipping and finishing take the same path. Subclasses
		// change where that leads.
		btn_start = (Button) findViewById(R.id.transfer_btn);
		btn_start.setOnClickListener(doneListener);
		btn_quit = (Button) findViewById(R.id.transfer_quit);
		btn_quit.setOnClickListener(doneListener);
		// onPageSelected fires only on a page change, so the first page's dots and button state
		// are set here.
		showPage(0);
	}

	/**
	 * With five guides, dot i is dot_true only for i == position, and the start button shows only
	 * at position 4.
	 */
	private void showPage(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.dot_true : R.drawable.dot_false);
		}
		// 最后一页才显示开始按钮
		btn_start.setVisibility(position == guides.length - 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 看完引导：去设置密码
	 */
	void done() {
		// This screen finishes after starting the next one, so Back from there doesn't return to
		// the guide.
		startActivity(new Intent(TransferActivity.this, SetPassActivity.class));
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}
}
