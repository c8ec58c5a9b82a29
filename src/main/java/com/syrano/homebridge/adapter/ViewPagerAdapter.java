/*
 * Pages through parallel arrays of titles, image resource ids and descriptions, one page per
 * image. Each page is inflated, filled and added to the container when the pager asks for it, and
 * removed when the pager drops it. The title and text arrays must be at least as long as the image
 * array.
 */
package com.syrano.homebridge.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.util.ImageUtil;

public class ViewPagerAdapter extends PagerAdapter {
	private Context mContext;
	private String[] titleResources;
	private int[] mResources;
	private String[] textResources;


	public ViewPagerAdapter(Context context, String[] titleResources, int[] resources, String[] textResources) {
		mContext = context;
		this.titleResources = titleResources;
		mResources = resources;
		this.textResources = textResources;
	}

	@Override
	public int getCount() {
		// The page count follows the image array only.
		return mResources.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so identity links each page to its key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// attachToRoot is false because the view is added to the container explicitly below.
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.pager_item, container, false);
		TextView textViewTitle = (TextView) itemView.findViewById(R.id.title_pager_item);
		ImageView imageView = (ImageView) itemView.findViewById(R.id.img_pager_item);
		TextView txtDescription = (TextView) itemView.findViewById(R.id.txt_pager_item);
		textViewTitle.setText(titleResources[position]);

		// set the image and the text
		imageView.setImageBitmap(ImageUtil.decodeSampledBitmapFromResource(mContext.getResources(), mResources[position], 300, 300));
		txtDescription.setText(textResources[position]);
		// The pager expects the page to be in the container before it is returned as the key.
		container.addView(itemView);

		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast assumes the pager_item root is a RelativeLayout.
		container.removeView((RelativeLayout) object);
	}
}
