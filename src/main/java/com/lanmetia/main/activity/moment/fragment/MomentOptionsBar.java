/*
 * A bar of five moment options that reports clicks to a single OptionsBarListener. Every click
 * first calls onOptionClicked; tag, favorite and cover photo then play a short pop animation and
 * report their view id through onOptionSelected, while share and more open a popup menu whose
 * chosen item id is reported through the same method. onOptionSelected therefore receives either a
 * view id or a menu item id. With no listener set, the buttons are disabled and clicks do nothing.
 */
package com.lanmetia.main.activity.moment.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import com.lanmetia.main.R;

public class MomentOptionsBar extends FrameLayout implements PopupMenu.OnMenuItemClickListener, View.OnClickListener
{
	/**
	 * Null until setMomentOptionsBarListener is given a listener; the buttons are enabled only
	 * while it is non-null.
	 */
	@Nullable
	private OptionsBarListener listener;

	private ViewGroup shareButton;
	private ViewGroup tagButton;
	/**
	 * Shows one of its two children, the checked or unchecked favorite view, as chosen by
	 * setFavoriteChecked.
	 */
	private ViewSwitcher favoriteSwitcher;
	private ViewGroup coverPhotoButton;
	private ViewGroup moreButton;

	private View favoriteCheckedView;
	private View favoriteUncheckedView;

	public MomentOptionsBar(Context context)
	{
		this(context, null);
	}

	public MomentOptionsBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public MomentOptionsBar(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		// Inflates the layout into this frame, so the findViewById calls below find the buttons
		// inside it.
		inflate(context, R.layout.view_moment_options_bar, this);

		shareButton = (ViewGroup)findViewById(R.id.moment_option_share);
		tagButton = (ViewGroup)findViewById(R.id.moment_option_tag);
		favoriteSwitcher = (ViewSwitcher)findViewById(R.id.moment_option_favorite);
		coverPhotoButton = (ViewGroup)findViewById(R.id.moment_option_cover_photo);
		moreButton = (ViewGroup)findViewById(R.id.moment_option_more);

		favoriteCheckedView = favoriteSwitcher.findViewById(R.id.favorite_checked);
		favoriteUncheckedView = favoriteSwitcher.findViewById(R.id.favorite_unchecked);

		shareButton.setOnClickListener(this);
		tagButton.setOnClickListener(this);
		favoriteSwitcher.setOnClickListener(this);
		coverPhotoButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// onOptionClicked fires for every button, before the option itself is handled.
		if (listener != null)
		{
			listener.onOptionClicked();

			switch (v.getId())
			{
			case R.id.moment_option_tag:
			case R.id.moment_option_favorite:
			case R.id.moment_option_cover_photo:
				animatePress(v);
				listener.onOptionSelected(v.getId());
				break;
			case R.id.moment_option_share:
				showShareMenu(v);
				break;
			case R.id.moment_option_more:
				showMoreMenu(v);
				break;
			}
		}
	}

	private void showShareMenu(View v)
	{
		PopupMenu popup = new PopupMenu(getContext(), v);
		popup.inflate(R.menu.moment_options_bar_share);
		popup.setOnMenuItemClickListener(this);
		popup.show();
	}

	private void showMoreMenu(View v)
	{
		PopupMenu popup = new PopupMenu(getContext(), v);
		popup.inflate(R.menu.moment_options_bar_more);
		popup.setOnMenuItemClickListener(this);
		popup.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		if (listener != null)
			listener.onOptionSelected(item.getItemId());
		// Returning true marks the menu click as handled.
		return true;
	}

	private void animatePress(View v)
	{
		Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.pop);
		animator.setTarget(v);
		// The 100 ms set here replaces whatever duration the animator resource declares.
		animator.setDuration(100);
		animator.start();
	}

	public void setFavoriteChecked(boolean checked)
	{
		int targetViewIndex;
		if (checked)
			targetViewIndex = favoriteSwitcher.indexOfChild(favoriteCheckedView);
		else
			targetViewIndex = favoriteSwitcher.indexOfChild(favoriteUncheckedView);

		// The displayed child changes only when it differs, so setting the same state twice leaves
		// the switcher untouched.
		if (favoriteSwitcher.getDisplayedChild() != targetViewIndex)
			favoriteSwitcher.setDisplayedChild(targetViewIndex);
	}

	public void setMomentOptionsBarListener(@Nullable OptionsBarListener listener)
	{
		this.listener = listener;
		// A null listener disables all five buttons and a non-null one enables them.
		setOptionsEnabled(listener != null);
	}

	/**
	 * Enable or disable the buttons on the options bar
	 */
	private void setOptionsEnabled(boolean enabled)
	{
		shareButton.setEnabled(enabled);
		tagButton.setEnabled(enabled);
		favoriteSwitcher.setEnabled(enabled);
		coverPhotoButton.setEnabled(enabled);
		moreButton.setEnabled(enabled);
	}

	public interface OptionsBarListener
	{
		void onOptionSelected(int option);
		void onOptionClicked();
	}
}
