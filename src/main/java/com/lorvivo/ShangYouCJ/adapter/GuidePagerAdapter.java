/*
 * Gives a ViewPager one centre-cropped, full-size ImageView per resource id in the list. Each page
 * is made when the pager asks for it and removed when it is destroyed.
 */
package com.lorvivo.ShangYouCJ.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * One full-screen picture per guide page, given as drawable resource ids.
 */
public class GuidePagerAdapter extends PagerAdapter {

    private Context context;
    private List<Integer> images;

    public GuidePagerAdapter(Context context, List<Integer> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so the key and the view
        // are the same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The id is an Integer entry unboxed to a drawable id; a null entry would fail here.
        imageView.setImageResource(images.get(position));
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view from instantiateItem, so removing it takes exactly that page
        // away.
        container.removeView((View) object);
    }
}
