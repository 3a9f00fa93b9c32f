/*
 * Pages through a fixed array of drawable resource ids, one ViewPager page per id. Each page is
 * inflated from item_pager with its image set, added to the pager and returned as its own key, so
 * isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.pririren.main.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.pririren.main.R;

public class TutorialAdapter extends PagerAdapter {

    private Context        con;
    private int[] resource;

    public TutorialAdapter(Context c, int[] pics) {
        this.con = c;
        this.resource = pics;
    }

    @Override
    public int getCount() {
        return resource.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @SuppressLint({
            "ViewHolder", "InflateParams"
    })
    @Override
    public Object instantiateItem(View container, int position) {
        // Inflated without a parent because the page is attached to the pager by hand below.
        View convertView = LayoutInflater.from(con).inflate(R.layout.item_pager, null);
        ImageView image = (ImageView) convertView.findViewById(R.id.tutImage);
        image.setImageResource(resource[position]);
        ((ViewPager) container).addView(convertView);
        return convertView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
