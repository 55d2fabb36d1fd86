/*
 * Turns a list of url/caption items into ViewPager pages. instantiateItem builds a black,
 * centre-fitted ImageView for a position, asks ImageLoader to load that item's url into it, adds
 * it to the container and returns the view itself as the page key. destroyItem removes that same
 * view.
 */
package tools.hadi.swipegallery;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** One page per image; each page is an ImageView filled by Universal Image Loader. */
public class SwipeGalleryImageAdapter extends PagerAdapter
{
	public static class swipe_gallery_image_item
	{
		public final String url;
		public final String caption;

		public swipe_gallery_image_item(String url, String caption)
		{
			this.url = url;
			this.caption = caption;
		}
	}

	private final Context context;
	private final List<swipe_gallery_image_item> items;

	public SwipeGalleryImageAdapter(Context context, List<swipe_gallery_image_item> items)
	{
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// The page key is the ImageView itself, so a view belongs to a page only when it is that
		// very object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setAdjustViewBounds(true);
		imageView.setBackgroundColor(Color.BLACK);
		// ImageLoader.getInstance() must have been configured by the app before the first page is
		// built.
		ImageLoader.getInstance().displayImage(items.get(position).url, imageView);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}
}
