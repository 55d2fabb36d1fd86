/*
 * Shows a full-screen, swipeable image gallery whose views are built in code rather than from a
 * layout. onCreate copies the shared static list and builds a black FrameLayout holding a
 * ViewPager and a caption TextView pinned to the bottom. It then hands the copy to
 * SwipeGalleryImageAdapter. The page-change listener and the start-up call both go through
 * showCaption, so the caption follows the page on screen. Callers fill lstimgItems before starting
 * the activity, and an empty list closes the screen at once.
 */
package tools.hadi.swipegallery;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tools.hadi.PersianReshape;
import tools.hadi.ValueKeeper;

/**
 * Full-screen pager over lstimgItems (filled by the caller before the start), opened at the int
 * extra "position". The current image's caption is shown over the bottom of the image.
 */
public class Activity_SwipeGallery extends Activity
{
	public static List<SwipeGalleryImageAdapter.swipe_gallery_image_item> lstimgItems =
			new ArrayList<SwipeGalleryImageAdapter.swipe_gallery_image_item>();

	private List<SwipeGalleryImageAdapter.swipe_gallery_image_item> items;
	private TextView lblCaption;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// a copy, so a later refill of the shared list does not change this screen's pages
		items = new ArrayList<SwipeGalleryImageAdapter.swipe_gallery_image_item>(lstimgItems);
		// With no items there is no page to show and no caption to index, so the screen finishes
		// before any view is built. The return stops onCreate from going on.
		if (items.isEmpty())
		{
			finish();
			return;
		}

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);

		ViewPager pager = new ViewPager(this);
		pager.setId(1);
		root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		lblCaption = new TextView(this);
		lblCaption.setTextColor(Color.WHITE);
		// The 0x99 alpha gives a translucent black band, so the white caption stays readable over
		// light images.
		lblCaption.setBackgroundColor(0x99000000);
		lblCaption.setGravity(Gravity.CENTER);
		lblCaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				getResources().getDisplayMetrics());
		lblCaption.setPadding(pad, pad, pad, pad);
		try
		{
			lblCaption.setTypeface(ValueKeeper.getTypeFace(this));
		}
		catch (Exception ex)
		{
		}
		root.addView(lblCaption, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		setContentView(root);

		pager.setAdapter(new SwipeGalleryImageAdapter(this, items));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				showCaption(position);
			}
		});

		int position = getIntent().getIntExtra("position", 0);
		// Clamps the extra to a valid page: with 5 items, a position of 9 becomes 4 and -2 becomes
		// 0.
		position = Math.max(0, Math.min(position, items.size() - 1));
		pager.setCurrentItem(position, false);
		// Called directly because the listener reports only changes, and opening on page 0 is no
		// change.
		showCaption(position);
	}

	private void showCaption(int position)
	{
		lblCaption.setText(PersianReshape.reshape(items.get(position).caption));
	}
}
