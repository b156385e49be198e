/*
 * Shows the JPEG or MP4 files of AppData.Path_Photo_Video_Save as a list whose rows each hold up
 * to four cells. Each file becomes a PhotoVideoData entry, and the entries are sorted by the
 * number in their names, largest first. getView binds each cell through photo_video, which shows a
 * cached thumbnail or starts a thread that loads one (and a video's duration) and posts it through
 * the handler. Taps reach photonClick, which either toggles selection or opens a preview activity.
 * updata adds newly found files, and deleteSelectData removes the selected files after a
 * confirmation dialog.
 */
package com.privavio.shift.ui.activity.show_photo_video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privavio.shift.R;
import com.privavio.shift.data.AppData;
import com.privavio.shift.utils.BitmapUtils;
import com.privavio.shift.utils.DateUtil;
import com.privavio.shift.utils.UIUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PhotoVideoAdapter extends BaseAdapter {
    private String TAG = this.getClass().getSimpleName();

    private Context context;
    private Handler handler;
    private ViewHolder holder;
    /**
     * getView has exactly four cell slots, and the fourth is bound only while this is above 3, so
     * the row arithmetic in getCount and getView must stay in step with it.
     */
    private int photo_size = 4;//一行显示的件数
    /**
     * Entry order is the sort order, and cell indexes are computed from it; PreviewPhotoActivity
     * also removes entries here through ShowPhotoActivity.photoVideoAdapter.
     */
    public List<PhotoVideoData> photoVideoDataList;
    /**
     * Holds the last raw listing from getFileName; each call to updata replaces it.
     */
    public Vector<String> vector;
    /**
     * While true, cells show the selection overlay of chosen entries and hide names, and taps
     * toggle isChoose instead of opening a preview.
     */
    public boolean isChoicing = false;
    /**
     * Decides which files getFileName keeps: true keeps only jpeg/JPEG names, false keeps only
     * mp4/MP4 names.
     */
    public boolean isPhoto = false;
    private Listener mListener;

    public PhotoVideoAdapter(Context c, Handler handler, boolean isPhoto) {
        this.context = c;
        this.handler = handler;
        this.isPhoto = isPhoto;
        // The entries are built and sorted here, so a name whose numeric prefix fails in sort()
        // makes the constructor throw.
        vector = getFileName(AppData.Path_Photo_Video_Save,isPhoto);
        Log.d(TAG, "PhotoVideoAdapter: vector = " + vector.size());
        photoVideoDataList = new ArrayList<>();
        for (int i = 0; i < vector.size(); i++) {
            PhotoVideoData photoVideoData = new PhotoVideoData();
            photoVideoData.name = vector.get(i);
            photoVideoData.isPhotoOrVideo = selectTypeVideophoto(vector.get(i));
            photoVideoDataList.add(photoVideoData);
        }
        sort();
    }

    @Override
    public int getCount() {
        // Rounds up to whole rows: 9 entries give 9 / 4 = 2 plus 1 for the remainder, so 3 rows; 8
        // entries give 2 rows; an empty list gives 0.
        return (((photoVideoDataList.size() % photo_size) == 0) ? (photoVideoDataList.size() / photo_size) : ((photoVideoDataList.size() / photo_size) + 1));
    }

    @Override
    public Object getItem(int position) {
        // Rows group several entries, so no single item is returned; callers use
        // photoVideoDataList directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertview, ViewGroup parents) {
        // convertview is always replaced by a fresh inflation, so every row builds new views and
        // background loads write into views that belong only to that call.
        holder = new ViewHolder();
        convertview = LayoutInflater.from(context).inflate(R.layout.layout_listview_photo_video, parents, false);

        holder.iv_photo_bg_1 = convertview.findViewById(R.id.iv1);
        holder.iv_photo_bg_2 = convertview.findViewById(R.id.iv2);
        holder.iv_photo_bg_3 = convertview.findViewById(R.id.iv3);
        holder.iv_photo_bg_4 = convertview.findViewById(R.id.iv4);

        holder.iv_choose_1 = convertview.findViewById(R.id.iv1_1);
        holder.iv_choose_2 = convertview.findViewById(R.id.iv2_2);
        holder.iv_choose_3 = convertview.findViewById(R.id.iv3_3);
        holder.iv_choose_4 = convertview.findViewById(R.id.iv4_4);

        holder.iv_video_play_1 = convertview.findViewById(R.id.video_play_1);
        holder.iv_video_play_2 = convertview.findViewById(R.id.video_play_2);
        holder.iv_video_play_3 = convertview.findViewById(R.id.video_play_3);
        holder.iv_video_play_4 = convertview.findViewById(R.id.video_play_4);

        holder.ll_choose_bg_1 = convertview.findViewById(R.id.ll_choose_bg_1);
        holder.ll_choose_bg_2 = convertview.findViewById(R.id.ll_choose_bg_2);
        holder.ll_choose_bg_3 = convertview.findViewById(R.id.ll_choose_bg_3);
        holder.ll_choose_bg_4 = convertview.findViewById(R.id.ll_choose_bg_4);

        holder.tv_time_1 = convertview.findViewById(R.id.tv1);
        holder.tv_time_2 = convertview.findViewById(R.id.tv2);
        holder.tv_time_3 = convertview.findViewById(R.id.tv3);
        holder.tv_time_4 = convertview.findViewById(R.id.tv4);

        holder.tv_name_1 = convertview.findViewById(R.id.tv_name_1);
        holder.tv_name_2 = convertview.findViewById(R.id.tv_name_2);
        holder.tv_name_3 = convertview.findViewById(R.id.tv_name_3);
        holder.tv_name_4 = convertview.findViewById(R.id.tv_name_4);

        // The first cell is always bound, because position is below getCount(), so 4 * position is
        // a valid index.
        photo_video(photoVideoDataList.get(photo_size * position), holder.iv_photo_bg_1, holder.ll_choose_bg_1, holder.tv_time_1, holder.tv_name_1, holder.iv_video_play_1, photo_size * position);
        holder.iv_photo_bg_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photonClick(position * photo_size, 1);
            }
        });

        // Each later cell is filled only when its index exists; otherwise the image is cleared and
        // the overlay and time are hidden. For example, with 9 entries, row 2 binds only index 8.
        if (photoVideoDataList.size() > (photo_size * position + 1)) {
            photo_video(photoVideoDataList.get(photo_size * position + 1), holder.iv_photo_bg_2, holder.ll_choose_bg_2, holder.tv_time_2, holder.tv_name_2, holder.iv_video_play_2, photo_size * position + 1);
            holder.iv_photo_bg_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photonClick(position * photo_size + 1, 2);
                }
            });
        } else {
            holder.iv_photo_bg_2.setImageBitmap(null);
            holder.ll_choose_bg_2.setVisibility(View.GONE);
            holder.tv_time_2.setVisibility(View.GONE);
        }

        if (photoVideoDataList.size() > (photo_size * position + 2)) {
            photo_video(photoVideoDataList.get(photo_size * position + 2), holder.iv_photo_bg_3, holder.ll_choose_bg_3, holder.tv_time_3, holder.tv_name_3, holder.iv_video_play_3, photo_size * position + 2);
            holder.iv_photo_bg_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photonClick(position * photo_size + 2, photo_size);
                }
            });
        } else {
            holder.iv_photo_bg_3.setImageBitmap(null);
            holder.ll_choose_bg_3.setVisibility(View.GONE);
            holder.tv_time_3.setVisibility(View.GONE);
        }

        // The fourth slot is touched only when a row holds more than three cells.
        if (photo_size > 3) {
            if (photoVideoDataList.size() > (photo_size * position + 3)) {
                photo_video(photoVideoDataList.get(photo_size * position + 3), holder.iv_photo_bg_4, holder.ll_choose_bg_4, holder.tv_time_4, holder.tv_name_4, holder.iv_video_play_4, photo_size * position + 3);
                holder.iv_photo_bg_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        photonClick(position * photo_size + 3, photo_size);
                    }
                });
            } else {
                holder.iv_photo_bg_4.setImageBitmap(null);
                holder.ll_choose_bg_4.setVisibility(View.GONE);
                holder.tv_time_4.setVisibility(View.GONE);
            }
        }
        return convertview;
    }

    /**
     * Sets overlay, name, time and play-icon visibility from isChoicing and the entry type, and
     * shows the cached bitmap if there is one. Otherwise it falls through to a background load.
     * Entries of type 0 skip all visibility changes and go straight to the load.
     */
    private void photo_video(final PhotoVideoData photoVideoData, final ImageView iv_photo_bg, final LinearLayout ll_choose, final TextView tv_time, TextView tv_name, ImageView iv_play, final int position) {
        Log.d("aaa", "photo_video: " + photoVideoData.name);
        if (isChoicing) {
            if (photoVideoData.isChoose) {
                ll_choose.setVisibility(View.VISIBLE);
            } else {
                ll_choose.setVisibility(View.GONE);
            }
            if (photoVideoData.isPhotoOrVideo == 1) {
                tv_time.setVisibility(View.GONE);
                iv_play.setVisibility(View.GONE);
                if (photoVideoData.bitmap != null) {
                    iv_photo_bg.setImageBitmap(photoVideoData.bitmap);
                    return;
                }
            } else if (photoVideoData.isPhotoOrVideo == 2) {
                tv_time.setVisibility(View.VISIBLE);
                iv_play.setVisibility(View.VISIBLE);
                if (!photoVideoData.time.equals("")) {
                    tv_time.setText(photoVideoData.time);
                }
                if (photoVideoData.bitmap != null) {
                    iv_photo_bg.setImageBitmap(photoVideoData.bitmap);
                    return;
                }
            }
        } else {
            ll_choose.setVisibility(View.GONE);
            tv_name.setText(photoVideoData.name);
            if (photoVideoData.isPhotoOrVideo == 1) {
                tv_time.setVisibility(View.GONE);
                iv_play.setVisibility(View.GONE);
                if (photoVideoData.bitmap != null) {
                    iv_photo_bg.setImageBitmap(photoVideoData.bitmap);
                    return;
                }
            } else if (photoVideoData.isPhotoOrVideo == 2) {
                tv_time.setVisibility(View.VISIBLE);
                iv_play.setVisibility(View.VISIBLE);
                if (!photoVideoData.time.equals("")) {
                    tv_time.setText(photoVideoData.time);
                }
                if (photoVideoData.bitmap != null) {
                    iv_photo_bg.setImageBitmap(photoVideoData.bitmap);
                    return;
                }
            }
        }

        // Runs whenever no bitmap is cached, so each rebind of the cell before a load finishes
        // starts another thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitt = null;
                long time = 0;
                String stime = "";
                if (photoVideoData.isPhotoOrVideo == 1) {
                    // A null result leaves bitmap unset, so the next bind of this cell tries
                    // again.
                    bitt = BitmapUtils.createImageThumbnailScale(AppData.Path_Photo_Video_Save + "/" + photoVideoData.name, 800, false);
                    if (bitt != null) {
                        photoVideoData.bitmap = bitt;
                    }

                } else if (photoVideoData.isPhotoOrVideo == 2) {
                    // For videos, getFrameAtTime() with no argument supplies the thumbnail frame,
                    // and the duration metadata gives the time label.
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    try {
                        media.setDataSource(AppData.Path_Photo_Video_Save + "/" + photoVideoData.name);
                        bitt = media.getFrameAtTime();

                        if (bitt != null) {
                            photoVideoData.bitmap = bitt;
                        }

                        String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        // The duration is in milliseconds. A file the retriever cannot read, or
                        // a missing or non-numeric duration, ends this thread below with nothing
                        // posted.
                        time = Integer.parseInt(duration);//时长（毫秒）
                        // The label is cached in photoVideoData.time so later binds show it
                        // without reloading. Under 3600 seconds the first three characters are
                        // dropped; for example, 95000 ms gives 95 s, which is below 3600, so
                        // stime.substring(3) is kept.
                        stime = DateUtil.convertSecToTimeString(time / 1000);
                        if ((time / 1000) < 3600) {
                            photoVideoData.time = stime.substring(3);
                        } else {
                            photoVideoData.time = stime;
                        }
                    } catch (RuntimeException e) {
                        // No post happens on failure, but a frame already stored at the step above
                        // stays cached, so later binds return early and show no time.
                        return;
                    } finally {
                        try {
                            media.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Final copies let the posted Runnable read the results.
                final Bitmap bitmapFinal = bitt;
                final long time_f = time;
                final String stime_f = stime;
                // Views are touched only inside this Runnable, on the handler's thread. Image
                // entries post even when the thumbnail is null, which clears the cell.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        iv_photo_bg.setImageBitmap(bitmapFinal);
                        if (photoVideoData.isPhotoOrVideo == 2) {
                            tv_time.setVisibility(View.VISIBLE);
                            if ((time_f / 1000) < 3600) {
                                tv_time.setText(stime_f.substring(3));
                            } else {
                                tv_time.setText(stime_f);
                            }
                        }
                        // Notified after every posted load, whether or not a bitmap was produced.
                        if (mListener!=null){
                            mListener.create_succssed();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 点击事件
     *
     * @param position 图片在photoList 中的下标
     * @param flag     一个横行中的第几列
     */
    private void photonClick(int position, int flag) {
        // Ignores indexes past the list end. In choosing mode, notifyDataSetChanged rebuilds every
        // row, and the rows reuse cached bitmaps. Otherwise only the bare file name is passed; the
        // preview rebuilds the full path itself.
        if (photoVideoDataList.size() > position) {
            if (isChoicing) {
                photoVideoDataList.get(position).isChoose = !photoVideoDataList.get(position).isChoose;
                Log.d("ggg", "photonClick: " + photoVideoDataList.get(position).isChoose + " " + position);
                notifyDataSetChanged();
            } else {
                if (photoVideoDataList.get(position).isPhotoOrVideo == 1) {
                    Intent intent = new Intent(context, PreviewPhotoActivity.class);
                    intent.putExtra("pathName", photoVideoDataList.get(position).name);
                    context.startActivity(intent);
                } else if (photoVideoDataList.get(position).isPhotoOrVideo == 2) {
                    Intent intent = new Intent(context, PreviewVideoActivity.class);
                    intent.putExtra("pathName", photoVideoDataList.get(position).name);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Holds the views of the four cells of one row, numbered left to right.
     */
    private class ViewHolder {
        //ImageView
        public ImageView iv_photo_bg_1;
        public ImageView iv_photo_bg_2;
        public ImageView iv_photo_bg_3;
        public ImageView iv_photo_bg_4;
        public ImageView iv_choose_1;
        public ImageView iv_choose_2;
        public ImageView iv_choose_3;
        public ImageView iv_choose_4;
        public ImageView iv_video_play_1;
        public ImageView iv_video_play_2;
        public ImageView iv_video_play_3;
        public ImageView iv_video_play_4;

        public LinearLayout ll_choose_bg_1;
        public LinearLayout ll_choose_bg_2;
        public LinearLayout ll_choose_bg_3;
        public LinearLayout ll_choose_bg_4;
        //photo_time
        public TextView tv_time_1;
        public TextView tv_time_2;
        public TextView tv_time_3;
        public TextView tv_time_4;
        public TextView tv_name_1;
        public TextView tv_name_2;
        public TextView tv_name_3;
        public TextView tv_name_4;

    }


    /**
     * 判断视频或图片
     *
     * @param name
     * @return
     */
    private int selectTypeVideophoto(String name) {
        // Decides by suffix: a name ending in mp4 or MP4 gives 2, one ending in jpeg or JPEG gives
        // 1, and anything else (for example "Mp4" or ".jpg") stays 0.
        int flag = 0;
        if (name.substring(name.length() - 3).equals("mp4") || name.substring(name.length() - 3).equals("MP4")) {
            flag = 2;
        }
        if (name.substring(name.length() - 4).equals("jpeg") || name.substring(name.length() - 4).equals("JPEG")) {
            flag = 1;
        }
        return flag;
    }


    /**
     * 获取文件夹下所有的视频文件或图片文件
     *
     * @param fileAbsolutePath 文件夹的地址
     * @return 以数组形式返回
     */
    public Vector<String> getFileName(String fileAbsolutePath, boolean isPhoto) {
        // listFiles returns null when the path is not a readable directory, and then an empty
        // vector comes back. Subdirectories are skipped. A file name shorter than four characters
        // makes one of the substring calls throw.
        Vector<String> vecFile = new Vector<>();
        File file = new File(fileAbsolutePath);
        File[] subFile = file.listFiles();
        if (null != subFile) {

            for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {
                // 判断是否为文件夹
                if (!subFile[iFileLength].isDirectory()) {
                    String filename = subFile[iFileLength].getName();
                    // 判断是否为视频文件
                    if ((filename.substring(filename.length() - 3).equals("mp4")
                            || filename.substring(filename.length() - 3).equals("MP4"))&&!isPhoto) {
                        vecFile.add(filename);
                    }
                    if ((filename.substring(filename.length() - 4).equals("jpeg")
                            || filename.substring(filename.length() - 4).equals("JPEG")) && isPhoto) {
                        vecFile.add(filename);
                    }
                    Log.e("eee", "文件名 ： " + filename);
                }
            }
        }
        return vecFile;
    }

    /**
     * 必须在主线程中刷新数据
     */
    public void updata() {
        // Only appends names that are not already listed. Existing entries keep their cached
        // bitmaps and selection, and entries whose files have disappeared stay in the list. A name
        // is added when the scan reaches the last entry without a match. The added entry then
        // becomes the new last one, so the next pass matches it and breaks.
        vector = getFileName(AppData.Path_Photo_Video_Save,isPhoto);
        for (int i = 0; i < vector.size(); i++) {
            if (photoVideoDataList.isEmpty()) {
                PhotoVideoData photoVideoData = new PhotoVideoData();
                photoVideoData.name = vector.get(i);
                photoVideoData.isPhotoOrVideo = selectTypeVideophoto(vector.get(i));
                photoVideoDataList.add(photoVideoData);
                continue;
            }
            for (int j = 0; j < photoVideoDataList.size(); j++) {
                if (vector.get(i).equals(photoVideoDataList.get(j).name)) {
                    break;
                } else {
                    if (j == (photoVideoDataList.size() - 1)) {
                        PhotoVideoData photoVideoData = new PhotoVideoData();
                        photoVideoData.name = vector.get(i);
                        photoVideoData.isPhotoOrVideo = selectTypeVideophoto(vector.get(i));
                        photoVideoDataList.add(photoVideoData);
                    }
                }
            }
        }
        sort();
        notifyDataSetChanged();
    }

    /**
     * 统计已选中的个数
     *
     * @return
     */
    public int getChooseSum() {
        // Counts entries whose isChoose is set.
        int sum = 0;
        for (int j = 0; j < photoVideoDataList.size(); j++) {
            if (photoVideoDataList.get(j).isChoose) {
                sum++;
            }
        }
        return sum;
    }

    /**
     * 删除已打上标记的数据
     */
    public void deleteSelectData() {
        // Flag 0 is the only value for which the dialog deletes anything.
        showNormalDialog(context, context.getString(R.string.delete), 0);
    }

    /**
     * On confirmation with flag 0, each selected entry has its file deleted and is removed from
     * the list. The index advances only when nothing was removed, so the entry that shifts into
     * slot i is still checked. Cancel does nothing.
     */
    public void showNormalDialog(Context context, String title, final int flag) {
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(context);
        normalDialog.setTitle(title);
        normalDialog.setPositiveButton(context.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (flag == 0) {
                            for (int i = 0; i < photoVideoDataList.size(); ) {
                                if (photoVideoDataList.get(i).isChoose) {
                                    UIUtils.deleteFile(AppData.Path_Photo_Video_Save + "/" + photoVideoDataList.get(i).name);
                                    photoVideoDataList.remove(i);
                                    Log.d(TAG, "delete: " + i + " photoVideoDataList:" + photoVideoDataList.size());
                                } else {
                                    i++;
                                }
                            }
                            notifyDataSetChanged();
                        }

                    }
                });
        normalDialog.setNegativeButton(context.getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * create_succssed is called after each posted background load.
     */
    public interface Listener{
        void onSelected(int position);
        void create_succssed();
    }

    /**
     * 缩略图剪裁
     * @param bitmap
     * @return
     */
    public Bitmap cropBitmap(Bitmap bitmap)
    {
        // Crops a fixed square chosen by the bitmap width. For example, a 1920-wide bitmap gives a
        // 590 x 590 region starting at (245, 190). For any other width the size stays 0, and
        // Bitmap.createBitmap throws for a zero width. A null bitmap returns null.
        Bitmap cropBitmap= null;
        if(bitmap!=null){
            int width=bitmap.getWidth();//获取缩略图宽高
            int height=bitmap.getHeight();
            int starx=245;
            int stary=190;
            int p_width=0;
            int p_height=0;
            if(width==1920){
                starx=245;
                stary=190;
                p_width=590;
                p_height=590;
            }else if(width==1280){
                starx=115;
                stary=155;
                p_width=415;
                p_height=415;
            }else if(width==640) {
                starx=75;
                stary=75;
                p_width = 190;
                p_height = 190;
            }

            //截图
            cropBitmap=Bitmap.createBitmap(bitmap,starx, stary, p_width, p_height, null, false);
        }
        return cropBitmap;
    }

    /**
     * 按时间排序（倒序）
     */
    public void sort() {
        // Bubble sort, largest key first. The key is the name without its last 8 characters,
        // parsed as an int. For example, "1234567.jpeg" gives "1234". Equal keys are not swapped,
        // so they keep their order. A key that is not numeric, or that does not fit in an int,
        // throws from here. PreviewPhotoActivity formats this same prefix as seconds.
        for (int i = 0; i < photoVideoDataList.size()-1; ++i) {
            for (int j = 0; j < photoVideoDataList.size()-1-i; ++j) {
                long num1 = Integer.parseInt(photoVideoDataList.get(j).name.substring(0, photoVideoDataList.get(j).name.length()-8));
                long num2 = Integer.parseInt(photoVideoDataList.get(j+1).name.substring(0,photoVideoDataList.get(j+1).name.length()-8));
                if (num1 < num2 ) {
                    PhotoVideoData photoVideoData = photoVideoDataList.get(j);
                    photoVideoDataList.set(j, photoVideoDataList.get(j+1));
                    photoVideoDataList.set(j+1, photoVideoData);
                }
            }
        }
    }

    /**
     * Holds the state of one file: the file name, the cached thumbnail set by the background load,
     * the selection flag, the type from selectTypeVideophoto, and the cached duration label.
     */
    public class PhotoVideoData {
        public String name = "";
        public Bitmap bitmap = null;
        public boolean isChoose = false;
        public int isPhotoOrVideo = 0;//0代表不是 1代表图片 2代表视频
        /**
         * Stays empty until a video load succeeds; photo_video sets the time text only when this
         * is non-empty.
         */
        private String time = "";
    }
}
