package com.soldevia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.soldevia.tool.Md5Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码控件：3 x 3 个点，手指依次划过的点组成密码（点按行编号 1 到 9）。
 * 抬起手指时回调 OnGestureCompleteListener：0 点数不足，1 成功，-1 密码错误。
 */
public class GesturePassView extends View {

	public interface OnGestureCompleteListener {
		void onGestureComplete(int state, String pattern);
	}

	// 最少连续点数
	private static final int MIN_POINTS = 4;
	private static final int COLOR_POINT = Color.parseColor("#B0B0B0");
	private static final int COLOR_TRACK = Color.parseColor("#2E7DD7");

	/** 场景：0 校验已保存的密码，1 设置新密码，2 重复第一次的密码 */
	private int scene;
	private String savedPass;
	private boolean hidePass;
	private OnGestureCompleteListener onGestureCompleteListener;

	/**
	 * Points are numbered 0 to 8 row by row. A point's digit in the pattern is its index + 1.
	 */
	private final float[][] points = new float[9][2];
	private float pointRadius, touchRadius;
	private final List<Integer> selected = new ArrayList<Integer>();
	private float fingerX, fingerY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GesturePassView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScene(int scene) {
		this.scene = scene;
	}

	public void setSavedPass(String savedPass) {
		this.savedPass = savedPass;
	}

	public void setHidePass(boolean hidePass) {
		this.hidePass = hidePass;
	}

	public void setOnGestureCompleteListener(OnGestureCompleteListener listener) {
		this.onGestureCompleteListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 九宫格取宽高中较小的一边，居中
		float cell = Math.min(w, h) / 3f;
		float left = (w - cell * 3) / 2, top = (h - cell * 3) / 2;
		for (int i = 0; i < 9; i++) {
			points[i][0] = left + cell * (i % 3) + cell / 2;
			points[i][1] = top + cell * (i / 3) + cell / 2;
		}
		pointRadius = cell / 6;
		// cell / 3 is less than half the distance between neighbouring centres, so no finger
		// position falls inside two touch areas.
		touchRadius = cell / 3;
		paint.setStrokeWidth(pointRadius / 2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		fingerX = event.getX();
		fingerY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Falls through on purpose, so the point under the finger at touch-down is selected
			// too.
			selected.clear();
			// 按下的位置也可能落在点上
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < points.length; i++) {
				// A point joins only once, so a pattern has at most 9 digits and no repeats. Only
				// the sampled finger position is tested, so a point skipped between two samples is
				// not added.
				if (!selected.contains(i) && Math.hypot(fingerX - points[i][0],
						fingerY - points[i][1]) < touchRadius) {
					selected.add(i);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			complete();
			// Cleared only after complete() has built the pattern string from selected.
			selected.clear();
			break;
		case MotionEvent.ACTION_CANCEL:
			selected.clear();
			break;
		}
		invalidate();
		return true;
	}

	private void complete() {
		StringBuilder pattern = new StringBuilder();
		for (int i : selected) {
			pattern.append(i + 1);
		}
		int state;
		// Fewer than 4 points gives 0 in every scene. Scene 1 accepts any longer pattern. Scenes 0
		// and 2 compare the unsalted MD5 with savedPass, so scene 2 needs savedPass set to the
		// first pattern's hash. The top row followed by the centre is "1235".
		if (selected.size() < MIN_POINTS) {
			state = 0;
		} else if (scene == 1) {
			state = 1;
		} else {
			state = new Md5Utils().toMd5(pattern.toString(), "").equals(savedPass) ? 1 : -1;
		}
		if (onGestureCompleteListener != null) {
			onGestureCompleteListener.onGestureComplete(state, pattern.toString());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(COLOR_POINT);
		for (float[] point : points) {
			canvas.drawCircle(point[0], point[1], pointRadius, paint);
		}
		// 隐藏轨迹时只画九个点
		if (hidePass || selected.isEmpty()) {
			return;
		}
		paint.setColor(COLOR_TRACK);
		float[] last = null;
		for (int i : selected) {
			float[] point = points[i];
			canvas.drawCircle(point[0], point[1], pointRadius, paint);
			if (last != null) {
				canvas.drawLine(last[0], last[1], point[0], point[1], paint);
			}
			last = point;
		}
		// last is set here, because the early return leaves at least one selected point.
		canvas.drawLine(last[0], last[1], fingerX, fingerY, paint);
	}
}
