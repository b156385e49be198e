package com.privavio.shift.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privavio.shift.data.AppData;

/**
 * Full-screen pages for LookPhotoActivity: page i shows the file of
 * PhotoVideoAdapter.photoVideoDataList entry i, decoded from AppData.Path_Photo_Video_Save.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private Context context;

    public ViewPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return PhotoVideoAdapter.photoVideoDataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(BitmapFactory.decodeFile(AppData.Path_Photo_Video_Save + "/"
                + PhotoVideoAdapter.photoVideoDataList.get(position).name));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Every page is rebuilt on a refresh, since entries shift after a delete.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Called with true after entries were removed from the list.
     */
    public void updata(boolean isDelete) {
        notifyDataSetChanged();
    }
}
