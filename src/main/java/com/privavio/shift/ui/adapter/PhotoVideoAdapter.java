/*
 * Lists the photos or the videos in the save folder as a grid three entries wide, and lets the
 * user open, select and delete them. The constructor and updata read file names from disk into a
 * static list of PhotoVideoData entries and sort them by the number in each name. getView maps row
 * p to entries 3p, 3p+1 and 3p+2. While isChoicing is set, clicks toggle an entry's isChoose;
 * otherwise they drive the static views and player start-up on LookPhotoActivity. showNormalDialog
 * deletes every chosen file after confirmation and refreshes this adapter and that activity's
 * pager adapter.
 */
package com.privavio.shift.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavio.shift.R;
import com.privavio.shift.data.AppData;
import com.privavio.shift.ui.activity.LookPhotoActivity;
import com.privavio.shift.ui.activity.PhotoVideoChooseActivity;
import com.privavio.shift.utils.BitmapUtils;
import com.privavio.shift.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PhotoVideoAdapter extends BaseAdapter {

    private Context context;
    public String Path;
    private ViewHolder holder;
    /**
     * File names from the latest disk scan; the constructor and updata both reassign it.
     */
    public Vector<String> vector;
    /**
     * Static, so each new adapter replaces the list that earlier instances see; getView, clicks,
     * deletion and counts all index into it.
     */
    public static List<PhotoVideoData> photoVideoDataList;
    private Handler handler;
    private String tag = getClass().getSimpleName();
    /**
     * Static selection-mode flag that the constructor resets to false; while it is true, clicks
     * toggle isChoose instead of opening the entry.
     */
    public static boolean isChoicing = false;
    private Listener mListener;
    private Map<String, String> durationMap = null;
    /**
     * Index of the video most recently opened from the grid, set in pohotonClick.
     */
    public int chooseVideoNum = 0;
    /**
     * Full path of the video most recently opened, built from the save folder and the entry name
     * before LookPhotoActivity.initIJK is called.
     */
    public static String playing_video_path;

    public class PhotoVideoData {
        public String name = "";
        /**
         * Thumbnail cached after its first load, so later getView calls reuse it instead of
         * decoding again.
         */
        public Bitmap bitmap = null;
        public boolean isChoose = false;
        /**
         * 0 for other files, 1 for jpeg photos and 2 for mp4 videos, as returned by
         * selectTypeVideophoto.
         */
        public int isPhotoOrVideo = 0;
        private String time = "";
    }

    public interface Listener {
        void onSelected(int position);
    }

    public PhotoVideoAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        Path = AppData.Path_Photo_Video_Save;
        isChoicing = false;
        // PhotoVideoChooseActivity.isphoto decides whether jpeg photos or mp4 videos are listed;
        // the other kind is left out.
        vector = getFileName(AppData.Path_Photo_Video_Save, PhotoVideoChooseActivity.isphoto);
        Log.d(tag, "PhotoVideoAdapter: vector = " + vector.size());


        photoVideoDataList = new ArrayList<>();
        for (int i = 0; i < vector.size(); i++) {
            PhotoVideoData photoVideoData = new PhotoVideoData();
            photoVideoData.name = vector.get(i);
            photoVideoData.isPhotoOrVideo = selectTypeVideophoto(vector.get(i));
            photoVideoDataList.add(photoVideoData);
        }
        // Sorting here gives the list the same order that updata leaves it in.
        sort();

    }


    /**
     * The row count rounds up: 7 entries give 7/3 = 2, plus 1, so 3 rows, and the last row holds
     * one entry.
     */
    @Override
    public int getCount() {
        // Each row shows three items
        return photoVideoDataList.size() % 3 == 0 ? photoVideoDataList.size() / 3 : photoVideoDataList.size() / 3 + 1;

    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder and layout are made on every call and convertView is not reused, so no
        // slot state carries over between positions.
        holder = new ViewHolder();
        convertView = LayoutInflater.from(context).inflate(R.layout.layout_listview_photo_video, parent, false);

        holder.iv1 = convertView.findViewById(R.id.iv1);
        holder.iv2 = convertView.findViewById(R.id.iv2);
        holder.iv3 = convertView.findViewById(R.id.iv3);
        holder.iv1_1 = convertView.findViewById(R.id.iv1_1);
        holder.iv2_2 = convertView.findViewById(R.id.iv2_2);
        holder.iv3_3 = convertView.findViewById(R.id.iv3_3);
        holder.tv1 = convertView.findViewById(R.id.tv1);
        holder.tv2 = convertView.findViewById(R.id.tv2);
        holder.tv3 = convertView.findViewById(R.id.tv3);

        holder.tv_name_1 = convertView.findViewById(R.id.tv_name_1);
        holder.tv_name_2 = convertView.findViewById(R.id.tv_name_2);
        holder.tv_name_3 = convertView.findViewById(R.id.tv_name_3);

        // The first slot needs no size check because getCount rounds up, so 3*position is always
        // below the list size; with 7 entries, row 2 shows index 6 and hides slots 2 and 3.
        photo_video(photoVideoDataList.get(position * 3), holder.iv1, holder.iv1_1, holder.tv1, holder.tv_name_1, position * 3);

        holder.iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pohotonClick(position * 3);
            }
        });

        if (photoVideoDataList.size() > position * 3 + 1) {
            photo_video(photoVideoDataList.get(position * 3 + 1), holder.iv2, holder.iv2_2, holder.tv2, holder.tv_name_2, position * 3 + 1);
            holder.iv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pohotonClick(position * 3 + 1);
                }
            });

        } else {
            // An empty slot clears its image and hides its name and choose marker, and it gets no
            // click listener.
            holder.iv2.setImageBitmap(null);
            holder.tv_name_2.setVisibility(View.INVISIBLE);
            holder.iv2_2.setVisibility(View.INVISIBLE);
        }
        if (photoVideoDataList.size() > position * 3 + 2) {
            photo_video(photoVideoDataList.get(position * 3 + 2), holder.iv3, holder.iv3_3, holder.tv3, holder.tv_name_3, position * 3 + 2);
            holder.iv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pohotonClick(position * 3 + 2);
                }
            });

        } else {
            holder.iv3.setImageBitmap(null);
            holder.tv_name_3.setVisibility(View.INVISIBLE);
            holder.iv3_3.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Fills one grid slot from an entry: the file extension decides how the thumbnail is loaded,
     * and the choose marker follows isChoose only in selection mode.
     */
    private void photo_video(PhotoVideoData item, ImageView iv, ImageView iv_choose, TextView tv, TextView tv_name, int position) {
        String filename = item.name;
        if (!TextUtils.isEmpty(filename) && (filename.endsWith(".png") || filename.endsWith(".PNG") || filename.endsWith(".JPEG")
                || filename.endsWith(".jpeg") || filename.endsWith(".jpg") || filename.endsWith(".JPG"))) {

            tv_name.setVisibility(View.VISIBLE);
            tv_name.setText(filename);

            String path = AppData.Path_Photo_Video_Save + "/" + item.name;
            Log.d("aaa", "photo_video: " + path);
            if (item.bitmap == null) {
                // Images are decoded on the calling thread by BitmapUtils, with 800 as the scale
                // argument; a null result is not cached, so the next call tries again.
                Bitmap bitmap = BitmapUtils.createImageThumbnailScale(path, 800);
                if (bitmap != null) {
                    item.bitmap = bitmap;
                    iv.setImageBitmap(bitmap);
                }
            } else {
                iv.setImageBitmap(item.bitmap);
            }

        } else if (!TextUtils.isEmpty(filename) && (filename.endsWith(".mov") || filename.endsWith(".MOV")
                || filename.endsWith(".mp4") || filename.endsWith(".MP4") || filename.endsWith(".avi") || filename.endsWith(".AVI"))) {
            tv_name.setText(filename);
            tv_name.setVisibility(View.VISIBLE);

            // Duration text is set only when the map holds an entry for this file name.
            if (durationMap != null && durationMap.size() > 0 && (durationMap.get(filename) != null)) {
                tv.setText(durationMap.get(filename));
            }

            if (item.bitmap != null) {
                iv.setImageBitmap(item.bitmap);
            } else {
                // Video frames are read on a new thread, which caches the bitmap on the entry and
                // posts the view update through the handler so it runs on the handler's thread. A
                // new thread starts on each getView until a frame has been cached.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(AppData.Path_Photo_Video_Save + "/" + item.name);
                        if (file.exists()) {
                            final Bitmap bitmap = UIUtils.getVideoBitmap(AppData.Path_Photo_Video_Save + "/" + item.name);
                            if (bitmap != null) {
                                item.bitmap = bitmap;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv.setImageBitmap(bitmap);
                                    }
                                });
                            }
                        }
                    }
                }).start();
            }


        } else {
            // Names with any other extension get a generic file icon.
            iv.setImageResource(R.mipmap.ic_file);
            Log.d("ccc", "photo_video: 5");
        }

        // Outside selection mode, the marker keeps whatever visibility the inflated layout gave
        // it.
        if (isChoicing) {
            if (item.isChoose) {
                iv_choose.setVisibility(View.VISIBLE);
            } else {
                iv_choose.setVisibility(View.INVISIBLE);
            }
        }
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void showNormalDialog() {
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(context);
        normalDialog.setMessage(context.getString(R.string.delete));
        normalDialog.setPositiveButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // i advances only when an entry is kept, because removing at i shifts the
                        // next entry into i; for example, chosen flags [true, true, false] delete
                        // at index 0 twice and then keep index 0.
                        for (int i = 0; i < photoVideoDataList.size(); ) {
                            if (photoVideoDataList.get(i).isChoose) {
                                UIUtils.deleteFile(AppData.Path_Photo_Video_Save + "/" + photoVideoDataList.get(i).name);
                                photoVideoDataList.remove(i);
                                Log.d(tag, "delete: " + i + " photoVideoDataList:" + photoVideoDataList.size());
                            } else {
                                i++;
                            }
                        }

                        notifyDataSetChanged();
                        // The pager adapter on LookPhotoActivity is told to update as well, after
                        // this adapter.
                        LookPhotoActivity.viewPagerAdapter.updata(true);
                    }
                });
        normalDialog.setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }

    private void pohotonClick(int position) {
        // Positions at or beyond the list size are ignored.
        if (photoVideoDataList.size() > position) {
            if (isChoicing) {
                photoVideoDataList.get(position).isChoose = !photoVideoDataList.get(position).isChoose;
                Log.d("ggg", "photonClick: " + photoVideoDataList.get(position).isChoose + " " + position);
                notifyDataSetChanged();
            } else {

                // Photos open in LookPhotoActivity's pager at the same index they have in this
                // list.
                if (photoVideoDataList.get(position).isPhotoOrVideo == 1) {
                    LookPhotoActivity.iv_bg_big.setCurrentItem(position);
                    LookPhotoActivity.sfv_ijk.setVisibility(View.INVISIBLE);
                    LookPhotoActivity.iv_bg_big.setVisibility(View.VISIBLE);
                } else if (photoVideoDataList.get(position).isPhotoOrVideo == 2) {

                    chooseVideoNum = position;
                    playing_video_path = AppData.Path_Photo_Video_Save + "/" + photoVideoDataList.get(position).name;
                    LookPhotoActivity.iv_bg_big.setVisibility(View.INVISIBLE);
                    LookPhotoActivity.initIJK();
                }
                // This view is shown for every type, including 0 for other files.
                LookPhotoActivity.fl_big.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * This only appends names found on disk that are not already in the list; entries whose files
     * are gone stay in the list. A name is added to an empty list at once, otherwise only after it
     * has failed to match the last entry.
     */
    public void updata() {
        vector = getFileName(AppData.Path_Photo_Video_Save, PhotoVideoChooseActivity.isphoto);

        for (int i = 0; i < vector.size(); i++) {
            if (photoVideoDataList.isEmpty()) {
                PhotoVideoData photoVideoData = new PhotoVideoData();
                photoVideoData.name = vector.get(i);
                photoVideoData.isPhotoOrVideo = selectTypeVideophoto(vector.get(i));
                photoVideoDataList.add(photoVideoData);
                continue;
            }
            // After an append the list is one entry longer, so the next pass compares the name
            // with the entry just added, matches and breaks, which ends the inner loop.
            for (int j = 0; j < photoVideoDataList.size(); j++) {
                if (!vector.get(i).equals(photoVideoDataList.get(j).name)) {
                    if (j == photoVideoDataList.size() - 1) {
                        PhotoVideoData photoVideoData = new PhotoVideoData();
                        photoVideoData.name = vector.get(i);
                        photoVideoData.isPhotoOrVideo = selectTypeVideophoto(vector.get(i));
                        photoVideoDataList.add(photoVideoData);
                    }
                } else {
                    break;
                }
            }
        }
        // Appended entries stay at the end until sort moves them into place.
        sort();
        notifyDataSetChanged();
    }

    /**
     * Counts entries with isChoose set, giving 0 for an empty list.
     */
    public int getChooseSum() {
        int sum = 0;
        for (int j = 0; j < photoVideoDataList.size(); j++) {
            if (photoVideoDataList.get(j).isChoose) {
                sum++;
            }
        }
        return sum;
    }

    /**
     * Only the flags are cleared; notifyDataSetChanged is not called, so markers stay visible
     * until the grid is next redrawn.
     */
    public void clearChoose() {
        for (int i = 0; i < photoVideoDataList.size(); i++) {
            photoVideoDataList.get(i).isChoose = false;
        }
    }


    /**
     * 拿到指定文件夹内的所有图片/视频名字、
     */
    public Vector<String> getFileName(String fileAbsolutePath, boolean isPhoto) {
        Vector<String> vecFile = new Vector<>();
        File file = new File(fileAbsolutePath);
        // listFiles returns null when the path is not a readable folder, and the vector then comes
        // back empty.
        File[] subFile = file.listFiles();

        if (subFile != null) {
            for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {
                // 判断是否为文件夹
                if (!subFile[iFileLength].isDirectory()) {
                    String filename = subFile[iFileLength].getName();
                    // Only the last three or four characters are compared, with no dot and only
                    // these two case forms, so jpg and mixed-case names are never listed.
                    if (filename.substring(filename.length() - 3).equals("mp4") || filename.substring(filename.length() - 3).equals("MP4")) {
                        if (isPhoto == false) {
                            vecFile.add(filename);
                        }
                    }
                    if (filename.substring(filename.length() - 4).equals("jpeg") || filename.substring(filename.length() - 4).equals("JPEG")) {
                        if (isPhoto == true) {
                            vecFile.add(filename);
                        }
                    }
                    Log.e("eee", "文件名 ： " + filename);
                }
            }
        }
        return vecFile;
    }

    /**
     * Returns 2 for names ending in mp4 or MP4, 1 for names ending in jpeg or JPEG, and 0
     * otherwise, using the same suffix tests as getFileName.
     */
    private int selectTypeVideophoto(String s) {
        int flag = 0;
        if (s.substring(s.length() - 3).equals("mp4") || s.substring(s.length() - 3).equals("MP4")) {
            flag = 2;
        }
        if (s.substring(s.length() - 4).equals("jpeg") || s.substring(s.length() - 4).equals("JPEG")) {
            flag = 1;
        }
        return flag;
    }


    ///////////////////////////sort///////////////////////////////////

    // Bubble sort, newest first, by the number in front of the last eight characters of the name
    public void sort() {
        for (int i = 0; i < photoVideoDataList.size() - 1; i++)
            for (int j = 0; j < photoVideoDataList.size() - 1 - i; j++) {
                // The key is the name without its last 8 characters, parsed as an int; for
                // example, "123abcd.mp4" gives 123. A prefix that is not a decimal int throws
                // NumberFormatException.
                long a1 = Integer.parseInt(photoVideoDataList.get(j).name.substring(0, photoVideoDataList.get(j).name.length() - 8));
                long a2 = Integer.parseInt(photoVideoDataList.get(j + 1).name.substring(0, photoVideoDataList.get(j + 1).name.length() - 8));
                // Swapping when the left key is smaller moves larger keys forward, so the list
                // ends in descending order.
                if (a1 < a2) {
                    PhotoVideoData photoVideoData = photoVideoDataList.get(j);
                    photoVideoDataList.set(j, photoVideoDataList.get(j + 1));
                    photoVideoDataList.set(j + 1, photoVideoData);
                }
            }
    }


    /**
     * Holds each of the three slots' image, choose marker, duration text and name views.
     */
    private class ViewHolder {
        private ImageView iv1, iv2, iv3, iv4;
        private ImageView iv1_1, iv2_2, iv3_3, iv4_4;
        private TextView tv1, tv2, tv3, tv4;
        private TextView tv_name_1, tv_name_2, tv_name_3;
    }
}
