/*
 * Supplies ViewPager pages, each of which inflates an image item and loads one local file path
 * into it with Glide. Each page object is its inflated view, which is why destroyItem removes the
 * object directly and isViewFromObject compares by identity.
 */
package com.oblator.camera;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.oblator.swit.smartswitch.R;

import java.io.File;
import java.util.ArrayList;

public class PicturePagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> imagePaths;

    public PicturePagerAdapter(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        // One page per path, so the count follows the list passed in.
        return imagePaths.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View photoView = LayoutInflater.from(context).inflate(R.layout.ipcamera_browse_item_img, container, false);
        String path = imagePaths.get(position);
        ImageView touchImage = (ImageView) photoView.findViewById(R.id.camera_browse_item_img);
        // Each path is treated as a local file and wrapped in a file Uri for Glide.
        Uri uri = Uri.fromFile(new File(path));
        // centerCrop fills the view by cropping the edges, and dontAnimate shows the image without
        // a fade-in.
        Glide.with(context).load(uri).centerCrop().skipMemoryCache(false).dontAnimate().into(touchImage);
        container.addView(photoView);
        return photoView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
