/*
 * Supplies a fragment whose whole view is the video-lock layout, inflated without attaching it to
 * the container so the fragment host can add it.
 */
package com.soldevia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrara.nxoueur.R;

/************************************
 * 视频锁
 */
public class VideoLockFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_videolock, container, false);
	}

}
