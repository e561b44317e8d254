/*
 * Feeds the home slider's ViewPager with one ImageView per InfoObject, each filled by
 * WSUtil.getImage from the object's image url. Each page view is itself the key object that
 * instantiateItem returns, which is why isViewFromObject compares by identity and destroyItem
 * removes the object as a view. The list is read live, so changing it needs a notifyDataSetChanged
 * on this adapter.
 */
package com.weltatix.investor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weltatix.investor.network.ImageDownloadedListener;
import com.weltatix.investor.network.WSUtil;
import com.weltatix.investor.objects.InfoObject;

import java.util.ArrayList;

/**
 * The pages of the home slider: the image of each InfoObject.
 */
public class CustomPagerAdapter extends PagerAdapter {

    /**
     * The image name from each InfoObject is appended to this base url.
     */
    private static final String IMAGE_URL = "https://www4.investor-ws.example/investorapp-ws/image/";

    private final Context context;
    private final ArrayList<InfoObject> sliderObjects;

    public CustomPagerAdapter(Context context, ArrayList<InfoObject> sliderObjects) {
        this.context = context;
        this.sliderObjects = sliderObjects;
    }

    @Override
    public int getCount() {
        return sliderObjects.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The view is added before the image request, so on a cache hit the bitmap is set at once,
        // and a download fills it later.
        container.addView(imageView);

        InfoObject info = sliderObjects.get(position);
        new WSUtil().getImage(context, IMAGE_URL + info.getUrl(), new ImageDownloadedListener() {
            @Override
            public void onImageDownloaded(Bitmap resultBitmap) {
                // A failed download leaves the page empty rather than clearing an image already
                // set.
                if (resultBitmap != null) {
                    imageView.setImageBitmap(resultBitmap);
                }
            }
        });
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
