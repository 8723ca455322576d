/*
 * Switches the toolbar between a logo and a text title, and shows or hides buttons inside a
 * separate action bar view; the constructor finds all of these by id once from the given activity.
 * The logo and title are kept mutually exclusive: every setter that changes one also sets the
 * other, and logoVisibility checks both. Each button method does nothing when the activity has no
 * action bar view.
 */
package de.telsalix.ui.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import de.telsalix.R;

public class ActionBarController {

	private View mBarActionView;
	private ImageView mLogoView;
	private TextView mTitleView;

	/**
	 * The activity's content view must already be set, because the toolbar is dereferenced at
	 * once. A missing action bar view is tolerated and null-checked later.
	 */
	public ActionBarController(FragmentActivity activity) {
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		mBarActionView = activity.findViewById(R.id.bar_action);

		mLogoView = toolbar.findViewById(R.id.toolbar_logo);
		mTitleView = toolbar.findViewById(R.id.toolbar_title);
	}

	public void setLogoVisible(boolean visible) {
		mLogoView.setVisibility(visible ? View.VISIBLE : View.GONE);
		mTitleView.setVisibility(visible ? View.GONE : View.VISIBLE);
	}

	/**
	 * True only when the logo shows and the title is gone, which is the state setLogoVisible(true)
	 * leaves; visibilities set any other way give false.
	 */
	public boolean logoVisibility() {
		return mLogoView.getVisibility() == View.VISIBLE && mTitleView.getVisibility() == View.GONE;
	}

	public void setTitle(int resId) {
		mLogoView.setVisibility(View.GONE);
		mTitleView.setVisibility(View.VISIBLE);
		mTitleView.setText(resId);
	}

	public void setTitle(CharSequence title) {
		mLogoView.setVisibility(View.GONE);
		mTitleView.setVisibility(View.VISIBLE);
		mTitleView.setText(title);
	}

	public String getTitle() {
		return mTitleView.getText() == null
				? null
				: mTitleView.getText().toString();
	}

	public void setMenuButtonVisible(boolean visible) {
		if (mBarActionView != null) {
			// The button id is looked up inside the action bar and the result is not null-checked,
			// so the id must exist there; the same holds for each button setter below.
			mBarActionView.findViewById(R.id.action_menu).setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setBackButtonVisible(boolean visible) {
		if (mBarActionView != null) {
			mBarActionView.findViewById(R.id.action_back).setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setSearchButtonVisible(boolean visible) {
		if (mBarActionView != null) {
			mBarActionView.findViewById(R.id.action_search).setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setRefreshButtonVisible(boolean visible) {
		if (mBarActionView != null) {
			mBarActionView.findViewById(R.id.action_refresh).setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setBookmarkButtonVisible(boolean visible) {
		if (mBarActionView != null) {
			mBarActionView.findViewById(R.id.action_bookmarks).setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setEditButtonVisible(boolean visible) {
		if (mBarActionView != null) {
			mBarActionView.findViewById(R.id.action_edit).setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setDoneButtonVisible(boolean visible) {
		if (mBarActionView != null) {
			mBarActionView.findViewById(R.id.action_done).setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setWebButtonVisible(boolean visible) {
		if (mBarActionView != null) {
			mBarActionView.findViewById(R.id.action_web).setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setEmailButtonVisible(boolean visible) {
		if (mBarActionView != null) {
			mBarActionView.findViewById(R.id.action_email).setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setActionBarVisible(boolean visible) {
		if (mBarActionView != null) {
			// View.findViewById also matches the view itself, so this toggles the whole action bar
			// rather than a child of it.
			mBarActionView.findViewById(R.id.bar_action).setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Only attaches the listener; whether the refresh button shows is set separately by
	 * setRefreshButtonVisible.
	 */
	public void setOnRefreshClickListener(View.OnClickListener onClickListener) {
		if (mBarActionView != null) {
			mBarActionView.findViewById(R.id.action_refresh).setOnClickListener(onClickListener);
		}
	}
}
