/*
 * Backs a list view that shows photos or videos from an FTP server, four per row, merged with
 * files already saved in the local folder AppData.Path_FTP_Photo_Video_Save. The constructor
 * starts ftpDownLoading on a worker thread, which lists the server and posts the result to
 * handler, where runnableLoctionFile appends local-only files and refreshes the view. getView
 * splits each row into up to four slots filled by photo_video, which shows a cached thumbnail or
 * decodes one from the saved file on another thread. Taps go to photonClick, which toggles
 * selection in choice mode or else starts a download or opens a preview. Download and delete
 * progress come back through listener fields that update PhotoVideoData entries and post
 * runnableNotify; photoVideoDataList is the state all of them read and change.
 */
package com.privavio.shift.ui.activity.show_ftp_photo_video;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privavio.shift.R;
import com.privavio.shift.data.AppData;
import com.privavio.shift.ftp.FTP;
import com.privavio.shift.utils.AviUtils;
import com.privavio.shift.utils.BitmapUtils;
import com.privavio.shift.utils.UIUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Each list row is a group of photo_size entries from photoVideoDataList, so row i covers indexes
 * 4i to 4i+3.
 */
public class FtpPhotoVideoAdapter extends BaseAdapter {

    private Context context;
    /**
     * Overwritten on every getView call; each row's views are reached through the ViewHolder built
     * in that call, not through this field afterwards.
     */
    private ViewHolder holder;
    private String TAG = this.getClass().getSimpleName();
    /**
     * Names from the local folder scan in the constructor and in updata; runnableLoctionFile
     * builds the list from its own fresh scan, not from this field.
     */
    public Vector<String> vector;
    /**
     * Entries in display order: server entries first, then local-only ones. It is changed in
     * runnables on the handler's thread and by the download listener, and getCount and getView
     * read it.
     */
    public List<PhotoVideoData> photoVideoDataList;
    /**
     * Created by ftpDownLoading on its worker thread; it stays null until that thread runs, which
     * ftpClose checks for.
     */
    public FTP ftp;
    private Handler handler;
    /**
     * Slots per row, used by getCount, the index math in getView and the fourth-slot guard; the
     * row layout has four slots.
     */
    private int photo_size = 4;
    /**
     * Set from outside to switch between choice mode, where taps toggle isChoose and the selection
     * overlay shows, and normal mode, where taps download or preview.
     */
    public boolean isChoicing = false;
    /**
     * Chooses which kind is listed, both among server entries (type 1 or 2) and in the local
     * folder scan.
     */
    public boolean isPhoto = false;
    public String ftpPath="/DCIM/1/";
    private ProgressDialog progressDialog;
    /**
     * Raw server listing, not filtered by type; it stays null if connecting or listing fails,
     * which runnableLoctionFile reads as having no server entries.
     */
    public FTPFile[] ftpFilesServer = null;
    private Listener mListener;

    /**
     * Order matters here: initProgressDialog must run before show, and the dialog is dismissed
     * only by runnables the loading thread posts to handler, so if handler runs on the calling
     * thread those posts cannot run before show.
     */
    public FtpPhotoVideoAdapter(Context context, Handler handler, boolean isPhoto) {
        this.context = context;
        this.handler = handler;
        this.isPhoto = isPhoto;
        //首先扫描本地图片缓存文件夹
        vector = getFileName(AppData.Path_FTP_Photo_Video_Save + "/",isPhoto);
        Log.d(TAG, "PhotoVideoAdapter: vector = " + vector.size());
        // Starts empty and is filled only by runnables that ftpDownLoading posts, so getCount
        // returns 0 until then.
        photoVideoDataList = new ArrayList<>();
        initProgressDialog();
        new Thread(ftpDownLoading).start();
        progressDialog.show();
    }

    @Override
    public int getCount() {
        // Rounds the entry count up to whole rows: 9 entries give 9 % 4 = 1, so 9 / 4 + 1 = 3
        // rows; 8 entries give exactly 2; an empty list gives 0 rows.
        return photoVideoDataList.size() % photo_size == 0 ? photoVideoDataList.size() / photo_size : photoVideoDataList.size() / photo_size + 1;
    }

    @Override
    public Object getItem(int i) {
        // A row is not a single entry, so no item is returned; callers must index
        // photoVideoDataList themselves.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The id is the row index, not an entry index.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        holder = new ViewHolder();
        View view1 = LayoutInflater.from(context).inflate(R.layout.layout_listview_ftp_photo_video, viewGroup, false);


        holder.iv_photo_bg_1 = view1.findViewById(R.id.iv1);
        holder.iv_photo_bg_2 = view1.findViewById(R.id.iv2);
        holder.iv_photo_bg_3 = view1.findViewById(R.id.iv3);
        holder.iv_photo_bg_4 = view1.findViewById(R.id.iv4);

        holder.iv_choose_1 = view1.findViewById(R.id.iv1_1);
        holder.iv_choose_2 = view1.findViewById(R.id.iv2_2);
        holder.iv_choose_3 = view1.findViewById(R.id.iv3_3);
        holder.iv_choose_4 = view1.findViewById(R.id.iv4_4);

        holder.ll_choose_bg_1 = view1.findViewById(R.id.ll_choose_bg_1);
        holder.ll_choose_bg_2 = view1.findViewById(R.id.ll_choose_bg_2);
        holder.ll_choose_bg_3 = view1.findViewById(R.id.ll_choose_bg_3);
        holder.ll_choose_bg_4 = view1.findViewById(R.id.ll_choose_bg_4);

        holder.tv_time_1 = view1.findViewById(R.id.tv1);
        holder.tv_time_2 = view1.findViewById(R.id.tv2);
        holder.tv_time_3 = view1.findViewById(R.id.tv3);
        holder.tv_time_4 = view1.findViewById(R.id.tv4);

        holder.tv_name_1 = view1.findViewById(R.id.tv_name_1);
        holder.tv_name_2 = view1.findViewById(R.id.tv_name_2);
        holder.tv_name_3 = view1.findViewById(R.id.tv_name_3);
        holder.tv_name_4 = view1.findViewById(R.id.tv_name_4);

        holder.tv_down_1 = view1.findViewById(R.id.tv_down_1);
        holder.tv_down_2 = view1.findViewById(R.id.tv_down_2);
        holder.tv_down_3 = view1.findViewById(R.id.tv_down_3);
        holder.tv_down_4 = view1.findViewById(R.id.tv_down_4);

        holder.ll_down_bg_1 = view1.findViewById(R.id.ll_down_bg_1);
        holder.ll_down_bg_2 = view1.findViewById(R.id.ll_down_bg_2);
        holder.ll_down_bg_3 = view1.findViewById(R.id.ll_down_bg_3);
        holder.ll_down_bg_4 = view1.findViewById(R.id.ll_down_bg_4);
        // The first slot is filled without a size check, since getCount only yields rows whose
        // first index 4i exists. With 9 entries, row 2 starts at index 8, the last entry.
        photo_video(photoVideoDataList.get(photo_size * i), holder.iv_photo_bg_1, holder.ll_choose_bg_1, holder.tv_time_1, holder.tv_name_1, holder.ll_down_bg_1, holder.tv_down_1, i * photo_size);


        holder.iv_photo_bg_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photonClick(i * photo_size, 1);
            }
        });

        // A later slot is filled only when its index exists; otherwise its image, selection
        // overlay and time label are cleared so the row shows empty space. With 9 entries, row 2
        // blanks the slots for indexes 9, 10 and 11.
        if (photoVideoDataList.size() > photo_size * i + 1) {
            photo_video(photoVideoDataList.get(photo_size * i + 1), holder.iv_photo_bg_2, holder.ll_choose_bg_2, holder.tv_time_2, holder.tv_name_2, holder.ll_down_bg_2, holder.tv_down_2, photo_size * i + 1);

            holder.iv_photo_bg_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    photonClick(i * photo_size + 1, 2);
                }
            });
        } else {
            holder.iv_photo_bg_2.setImageBitmap(null);
            holder.ll_choose_bg_2.setVisibility(View.GONE);
            holder.tv_time_2.setVisibility(View.GONE);
        }
        if (photoVideoDataList.size() > photo_size * i + 2) {
            photo_video(photoVideoDataList.get(photo_size * i + 2), holder.iv_photo_bg_3, holder.ll_choose_bg_3, holder.tv_time_3, holder.tv_name_3, holder.ll_down_bg_3, holder.tv_down_3, photo_size * i + 2);

            holder.iv_photo_bg_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    photonClick(i * photo_size + 2, photo_size);
                }
            });
        } else {
            holder.iv_photo_bg_3.setImageBitmap(null);
            holder.ll_choose_bg_3.setVisibility(View.GONE);
            holder.tv_time_3.setVisibility(View.GONE);
        }
        // The fourth slot is handled only when photo_size is above 3.
        if (photo_size > 3) {
            if (photoVideoDataList.size() > photo_size * i + 3) {
                photo_video(photoVideoDataList.get(photo_size * i + 3), holder.iv_photo_bg_4, holder.ll_choose_bg_4, holder.tv_time_4, holder.tv_name_4, holder.ll_down_bg_4, holder.tv_down_4, photo_size * i + 3);

                holder.iv_photo_bg_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        photonClick(i * photo_size + 3, photo_size);
                    }
                });
            } else {
                holder.iv_photo_bg_4.setImageBitmap(null);
                holder.ll_choose_bg_4.setVisibility(View.GONE);
                holder.tv_time_4.setVisibility(View.GONE);
            }
        }

        return view1;
    }

    /**
     * Holds the views of the four slots; suffixes 1 to 4 match the offsets 0 to 3 within a row.
     */
    private class ViewHolder {
        public ImageView iv_photo_bg_1;
        public ImageView iv_photo_bg_2;
        public ImageView iv_photo_bg_3;
        public ImageView iv_photo_bg_4;

        public ImageView iv_choose_1;
        public ImageView iv_choose_2;
        public ImageView iv_choose_3;
        public ImageView iv_choose_4;

        public LinearLayout ll_choose_bg_1;
        public LinearLayout ll_choose_bg_2;
        public LinearLayout ll_choose_bg_3;
        public LinearLayout ll_choose_bg_4;

        public TextView tv_time_1;
        public TextView tv_time_2;
        public TextView tv_time_3;
        public TextView tv_time_4;

        public TextView tv_name_1;
        public TextView tv_name_2;
        public TextView tv_name_3;
        public TextView tv_name_4;

        public TextView tv_down_1;
        public TextView tv_down_2;
        public TextView tv_down_3;
        public TextView tv_down_4;

        public LinearLayout ll_down_bg_1;
        public LinearLayout ll_down_bg_2;
        public LinearLayout ll_down_bg_3;
        public LinearLayout ll_down_bg_4;
    }

    /**
     * Fills one slot from one entry. A cached bitmap is shown and the method returns early;
     * without one it falls through to loading the saved copy from disk.
     */
    private void photo_video(final PhotoVideoData photoVideoData, final ImageView iv_photo_bg, LinearLayout ll_choose, TextView tv_time, TextView tv_name, LinearLayout ll_down, TextView tv_down, final int position) {
        Log.d("aaa", "photo_video: " + photoVideoData.name);
        //选择模式下处理选择控件
        if (isChoicing) {
            // Only the part after the last slash is shown, so server paths and bare local names
            // both display as a file name; a name without a slash gives lastIndexOf -1, and
            // substring(0) keeps it whole.
            tv_name.setText(photoVideoData.name.substring(photoVideoData.name.lastIndexOf("/") + 1));
            if (photoVideoData.isChoose) {
                ll_choose.setVisibility(View.VISIBLE);
            } else {
                ll_choose.setVisibility(View.GONE);
            }
            // Type 1 is a photo with no duration label, type 2 a video whose label shows time once
            // decoding has filled it; type 0, an unknown extension, skips both and goes straight
            // to the disk load.
            if (photoVideoData.isPhotoOrVideo == 1) {
                tv_time.setVisibility(View.GONE);
                if (photoVideoData.bitmap != null) {
                    iv_photo_bg.setImageBitmap(photoVideoData.bitmap);
                    return;
                }
            } else if (photoVideoData.isPhotoOrVideo == 2) {
                tv_time.setVisibility(View.VISIBLE);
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
            tv_name.setText(photoVideoData.name.substring(photoVideoData.name.lastIndexOf("/") + 1));
            // downProcess 0 means no download is running, so the progress overlay is hidden; any
            // other value is shown as a percent, so 37 shows "37%".
            if (photoVideoData.downProcess == 0) {
                ll_down.setVisibility(View.GONE);
            } else {
                tv_down.setText(photoVideoData.downProcess + "%");
            }
            if (photoVideoData.isPhotoOrVideo == 1) {
                tv_time.setVisibility(View.GONE);
                if (photoVideoData.bitmap != null) {
                    iv_photo_bg.setImageBitmap(photoVideoData.bitmap);
                    return;
                }
            } else if (photoVideoData.isPhotoOrVideo == 2) {
                tv_time.setVisibility(View.GONE);
                if (!photoVideoData.time.equals("")) {
                    tv_time.setVisibility(View.VISIBLE);
                    tv_time.setText(photoVideoData.time);
                }
                if (photoVideoData.bitmap != null) {
                    iv_photo_bg.setImageBitmap(photoVideoData.bitmap);
                    return;
                }
            }
        }
        //1前后没有图片需要显示时，加载本地
        File file = new File(AppData.Path_FTP_Photo_Video_Save + "/" + photoVideoData.name.substring(photoVideoData.name.lastIndexOf("/") + 1));
        if (file.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //2获得照片缩略图
                    Bitmap bitmap = null;
                    // A photo is decoded only while downProcess is 0, so a file still being
                    // written by a download is not read; the success callback resets downProcess
                    // to 0 and redraws, and the next getView decodes the finished file.
                    if (photoVideoData.isPhotoOrVideo == 1 && photoVideoData.downProcess == 0) {
                        bitmap = BitmapUtils.createImageThumbnailScale(AppData.Path_FTP_Photo_Video_Save + "/" + photoVideoData.name.substring(photoVideoData.name.lastIndexOf("/") + 1), 800, false);
                        if (bitmap != null) {
                            // Storing the bitmap on the entry makes the next getView return early
                            // instead of decoding again.
                            photoVideoData.bitmap = bitmap;
                        }
                    } else if (photoVideoData.isPhotoOrVideo == 2) {
                        String path = AppData.Path_FTP_Photo_Video_Save + "/" + photoVideoData.name.substring(photoVideoData.name.lastIndexOf("/") + 1);
                        // For videos AviUtils gives both a frame and the duration text; the time
                        // is copied even when the frame is null.
                        AviUtils.PhotoVideoData data = AviUtils.getJpegFormAvi2(path);
                        bitmap = data.bitmap;
                        photoVideoData.time = data.time;
                        if (bitmap != null) {
                            photoVideoData.bitmap = bitmap;
                        }
                    }

                    final Bitmap finalBitmap = bitmap;
                    // View changes are posted to the handler's thread; the runnable sets the
                    // image, null if decoding gave nothing, and shows the duration for videos.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            iv_photo_bg.setImageBitmap(finalBitmap);
                            if (photoVideoData.isPhotoOrVideo == 2) {
                                tv_time.setVisibility(View.VISIBLE);
                                tv_time.setText(photoVideoData.time);
                            }
                            // Fires once per finished decode, whether or not a bitmap was
                            // produced.
                            if (mListener != null)
                                mListener.create_succssed();
                        }
                    });
                }
            }).start();
        } else {

            // No local copy exists, so a placeholder background is set instead.
            iv_photo_bg.setBackgroundResource(R.mipmap.weixiazei);
        }
    }


    /**
     * Positions past the end of the list are ignored, which also covers taps on a row drawn before
     * a delete shrank the list.
     */
    private void photonClick(final int position, final int flag) {
        if (photoVideoDataList.size() > position) {
            if (isChoicing) {
                // Choice mode: toggle selection and redraw; getChooseSum counts the result.
                photoVideoDataList.get(position).isChoose = !photoVideoDataList.get(position).isChoose;
                Log.d("ggg", "photonClick: " + photoVideoDataList.get(position).isChoose+" "+position);
                notifyDataSetChanged();
            } else {
                // Normal mode: a null bitmap is the test for a file not yet saved. downProcess is
                // set to 1 before the download so the next redraw shows the progress overlay at
                // once; the listener then replaces it with real percentages and resets it to 0
                // when done.
                if (photoVideoDataList.get(position).isPhotoOrVideo == 1) {
                    if (photoVideoDataList.get(position).bitmap == null) {
                        //没有缓存 开始下载
                        photoVideoDataList.get(position).downProcess = 1;
                        handler.post(runnableNotify);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // mListener is used here and in the video branch without a
                                    // null check, so setListener must be called before any tap
                                    // that starts a download.
                                    mListener.onSelected(1,0);
                                    // The call gets the server path, the save folder and the bare
                                    // name; the progress listener later finds entries by that same
                                    // folder-plus-bare-name path.
                                    ftp.downloadSingleFile(photoVideoDataList.get(position).name, AppData.Path_FTP_Photo_Video_Save + "/", photoVideoDataList.get(position).name.substring(photoVideoDataList.get(position).name.lastIndexOf("/") + 1), downLoadProgressListener);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        // A cached bitmap means the file is saved locally, so the preview opens
                        // with only its bare name under "pathName".
                        Intent intent = new Intent(context, PreviewFtpPhotoActivity.class);
                        intent.putExtra("pathName", photoVideoDataList.get(position).name.substring(photoVideoDataList.get(position).name.lastIndexOf("/") + 1));
                        context.startActivity(intent);
                    }
                } else if (photoVideoDataList.get(position).isPhotoOrVideo == 2) {
                    if (photoVideoDataList.get(position).bitmap == null) {
                        //没有缓存 开始下载
                        photoVideoDataList.get(position).downProcess = 1;
                        mListener.onSelected((int)photoVideoDataList.get(position).downProcess,0);
                        handler.post(runnableNotify);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ftp.downloadSingleFile(photoVideoDataList.get(position).name, AppData.Path_FTP_Photo_Video_Save + "/", photoVideoDataList.get(position).name.substring(photoVideoDataList.get(position).name.lastIndexOf("/") + 1), downLoadProgressListener);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        Intent intent = new Intent(context, PreviewFtpVideoActivity.class);
                        intent.putExtra("pathName", photoVideoDataList.get(position).name.substring(photoVideoDataList.get(position).name.lastIndexOf("/") + 1));
                        context.startActivity(intent);
                    }
                }
            }
        }
    }


    /**
     * Returns 1 for jpeg or jpg, 2 for mp4, mov or avi, each in lower or upper case, and 0
     * otherwise. "a.MOV" gives 2, "b.jpeg" gives 1 from its last four characters, "c.png" gives 0;
     * names under four characters make substring throw. mov counts here, while getFileName lists
     * only mp4 and avi.
     */
    private int selectTypeVideophoto(String name) {
        int flag = 0;

        if (name.substring(name.length() - 3).equals("mp4") || name.substring(name.length() - 3).equals("MP4") || name.substring(name.length() - 3).equals("mov") || name.substring(name.length() - 3).equals("MOV") || name.substring(name.length() - 3).equals("avi") || name.substring(name.length() - 3).equals("AVI")) {
            flag = 2;
        }

        if (name.substring(name.length() - 4).equals("jpeg") || name.substring(name.length() - 4).equals("JPEG") || name.substring(name.length() - 3).equals("JPG") || name.substring(name.length() - 3).equals("jpg")) {
            flag = 1;
        }
        return flag;
    }

    /**
     * Lists plain files directly in the folder; directories are skipped. Videos (mp4/avi) are
     * listed when isPhoto is false, photos (jpeg/jpg, as selectTypeVideophoto takes them) when it
     * is true. A missing folder makes listFiles return null and gives an empty vector. Names
     * shorter than four characters make substring throw.
     */
    public Vector<String> getFileName(String fileAbsolutePath, boolean isPhoto) {
        Vector<String> vecFile = new Vector<>();
        File file = new File(fileAbsolutePath);
        File[] subFile = file.listFiles();

        if (subFile != null) {
            for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {

                if (!subFile[iFileLength].isDirectory()) {
                    String filename = subFile[iFileLength].getName();
                    //判断是图片还是视频
                    if ((filename.substring(filename.length() - 3).equals("mp4") || filename.substring(filename.length() - 3).equals("MP4") || filename.substring(filename.length() - 3).equals("avi") || filename.substring(filename.length() - 3).equals("AVI")) && !isPhoto) {
                        vecFile.add(filename);
                    }

                    if ((filename.substring(filename.length() - 4).equals("jpeg") || filename.substring(filename.length() - 4).equals("JPEG") || filename.substring(filename.length() - 3).equals("jpg") || filename.substring(filename.length() - 3).equals("JPG")) && isPhoto) {
                        vecFile.add(filename);
                    }
                    Log.e("eee", "文件名 ： " + filename);
                }
            }
        }

        return vecFile;
    }

    //更新数据
    public void updata() {
        // Refreshes vector only; photoVideoDataList and the view stay as they are.
        vector = getFileName(AppData.Path_FTP_Photo_Video_Save + "/", isPhoto);
    }

    public int getChooseSum() {
        // Counts selected entries; an empty list gives 0.
        int sum = 0;
        for (int i = 0; i < photoVideoDataList.size(); i++) {
            if (photoVideoDataList.get(i).isChoose) {
                sum++;
            }
        }
        return sum;
    }

    /**
     * Runs on the worker thread started by the constructor. It connects, lists the server's
     * current directory and keeps entries of the wanted type whose name holds /DCIM/1 after the
     * first character; photoVideoDataList itself is changed only in runnables posted to handler.
     */
    public Runnable ftpDownLoading = new Runnable() {
        public void run() {

            // Fallback: if the FTP connect or listing stalls or throws, local files still appear
            // after 2000 ms. On success this post is cancelled, and the list is set on the
            // handler's thread to the server entries plus the merge, in place of whatever a
            // fallback that already ran put there.
            handler.postDelayed(runnableLoctionFile, 2000);
            Log.d("fff", "run: ftpDownLoading");
            ftp = new FTP();
            try {
                ftp.openConnect();
                ftpFilesServer = ftp.ftpClient.listFiles();
                Log.d("fff", "ftpFilesServer.length=" + ftpFilesServer.length);
                final List<PhotoVideoData> serverList = new ArrayList<>();
                for (int i = 0; i < ftpFilesServer.length; i++) {

                    Log.d("fff", "ftpFilesServer[" + i + "]:" + ftpFilesServer[i] + " " + ftpFilesServer[i].getName().indexOf("/DCIM/1"));
                    if (isPhoto) {
                        // indexOf > 0 needs /DCIM/1 present but not at the start:
                        // "/sd/DCIM/1/a.jpg" gives 3 and is kept, "/DCIM/1/a.jpg" gives 0 and is
                        // dropped, and a name without it gives -1.
                        if (selectTypeVideophoto(ftpFilesServer[i].getName()) == 1 && ftpFilesServer[i].getName().indexOf("/DCIM/1") > 0) {
                            PhotoVideoData data = new PhotoVideoData();
                            data.name = ftpFilesServer[i].getName();
                            data.isPhotoOrVideo = 1;
                            serverList.add(data);
                        }
                    } else {
                        if (selectTypeVideophoto(ftpFilesServer[i].getName()) == 2 && ftpFilesServer[i].getName().indexOf("/DCIM/1") > 0) {
                            PhotoVideoData data = new PhotoVideoData();
                            data.name = ftpFilesServer[i].getName();
                            data.isPhotoOrVideo = 2;
                            serverList.add(data);
                        }
                    }
                }
                handler.removeCallbacks(runnableLoctionFile);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clear, add the server entries, then run the merge directly so local-only
                        // files follow them in one pass that ends in a single
                        // notifyDataSetChanged.
                        photoVideoDataList.clear();
                        photoVideoDataList.addAll(serverList);
                        runnableLoctionFile.run();
                    }
                });
                Log.d("fff", "photoVideoDataList.size():" + photoVideoDataList.size());
                // Posts run in order, so the dialog closes after the list runnable above has
                // filled the list.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The failure path below dismisses it too, with a notice.
                        progressDialog.dismiss();
                    }
                });

            } catch (Exception e) {
                // A failure in connecting or listing lands here; ftpFilesServer may stay null, and
                // if the failure came before the cancel, the 2000 ms fallback still fills the list
                // from local files.
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(context, "FTP connect error", Toast.LENGTH_SHORT).show();
                    }
                });
            }


        }
    };
    /**
     * Appends an entry for each local file of the wanted type that has no server entry with the
     * same bare name, and must run on the handler's thread as it changes the list and redraws.
     * Local a.jpg and b.jpg against server names ending in /a.jpg and /c.jpg: a.jpg matches and
     * breaks out, b.jpg reaches the last server index unmatched and is added. Local entries keep
     * the bare name with no folder.
     */
    Runnable runnableLoctionFile = new Runnable() {
        @Override
        public void run() {

            Vector<String> vector = getFileName(AppData.Path_FTP_Photo_Video_Save, isPhoto);
            Log.d("fff", "vector.size():" + vector.size());
            for (int i = 0; i < vector.size(); i++) {
                //只在本地缓存、FTP上没有的文件加入列表
                if (ftpFilesServer != null && ftpFilesServer.length != 0) {
                    for (int j = 0; j < ftpFilesServer.length; j++) {

                        // Compared against the whole unfiltered listing, so a server file dropped
                        // by the type or /DCIM/1 test still keeps a local file of the same name
                        // out of the list.
                        if (vector.get(i).equals(ftpFilesServer[j].getName().substring((ftpFilesServer[j].getName().lastIndexOf("/") + 1)))) {

                            break;
                        } else {
                            // The add sits in the last iteration, so it happens only when no
                            // earlier server index matched.
                            if (j == ftpFilesServer.length - 1) {
                                PhotoVideoData data = new PhotoVideoData();
                                data.name = vector.get(i);
                                data.isPhotoOrVideo = selectTypeVideophoto(vector.get(i));
                                photoVideoDataList.add(data);
                            }
                        }
                    }
                } else {
                    // With no listing at all, null or empty, every local file is added.
                    PhotoVideoData data = new PhotoVideoData();
                    data.name = vector.get(i);
                    data.isPhotoOrVideo = selectTypeVideophoto(vector.get(i));
                    photoVideoDataList.add(data);
                }

            }

            notifyDataSetChanged();
        }
    };

    /**
     * Each report is matched to entries by comparing file's path with the save folder plus each
     * entry's bare name, so every entry with that bare name is updated. Steps are recognised by
     * exact string equality. Each update posts runnableNotify so the redraw runs on the handler's
     * thread, and passes the new downProcess to onSelected.
     */
    public FTP.DownLoadProgressListener downLoadProgressListener = new FTP.DownLoadProgressListener() {
        @Override
        public void onDownLoadProgress(String currentStep, long downProcess, File file) {
            Log.d("fff", currentStep);
            // Download failure: a toast on the handler's thread, then the entry goes back to 0 so
            // the overlay hides; its bitmap is still null, so the next tap starts a new download.
            if (currentStep.equals("ftp文件下载失败")) {
                Log.d("fff", "-----xiazai--error");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, currentStep, Toast.LENGTH_SHORT).show();
                    }
                });
                for (int i = 0; i < photoVideoDataList.size(); i++) {
                    if (file.getPath().equals(AppData.Path_FTP_Photo_Video_Save + "/" + photoVideoDataList.get(i).name.substring(photoVideoDataList.get(i).name.lastIndexOf("/") + 1))) {
                        photoVideoDataList.get(i).downProcess = 0;
                        handler.post(runnableNotify);
                        mListener.onSelected((int)photoVideoDataList.get(i).downProcess,0);
                    }
                }

            }
            // The step reporting a file missing on the server gets the same toast and reset as a
            // failure.
            if (currentStep.equals("ftp上文件不存在")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, currentStep, Toast.LENGTH_SHORT).show();
                    }
                });
                for (int i = 0; i < photoVideoDataList.size(); i++) {
                    if (file.getPath().equals(AppData.Path_FTP_Photo_Video_Save + "/" + photoVideoDataList.get(i).name.substring(photoVideoDataList.get(i).name.lastIndexOf("/") + 1))) {
                        photoVideoDataList.get(i).downProcess = 0;
                        handler.post(runnableNotify);
                        mListener.onSelected((int)photoVideoDataList.get(i).downProcess,0);
                    }
                }
            }
            // Success resets downProcess to 0, which lets photo_video decode the new file; the
            // in-progress branch copies the reported value, say 45, so the slot shows "45%".
            if (currentStep.equals("ftp文件下载成功")) {
                Log.d("fff", "-----xiazai--successful");
                for (int i = 0; i < photoVideoDataList.size(); i++) {
                    if (file.getPath().equals(AppData.Path_FTP_Photo_Video_Save + "/" + photoVideoDataList.get(i).name.substring(photoVideoDataList.get(i).name.lastIndexOf("/") + 1))) {
                        photoVideoDataList.get(i).downProcess = 0;
                        handler.post(runnableNotify);
                        mListener.onSelected((int)photoVideoDataList.get(i).downProcess,0);
                    }

                }
            } else if (currentStep.equals("ftp文件正在下载")) {
                Log.d("fff", "-----xiazai---" + downProcess + "%");
                for (int i = 0; i < photoVideoDataList.size(); i++) {
                    if (file.getPath().equals(AppData.Path_FTP_Photo_Video_Save + "/" + photoVideoDataList.get(i).name.substring(photoVideoDataList.get(i).name.lastIndexOf("/") + 1))) {
                        photoVideoDataList.get(i).downProcess = downProcess;
                        handler.post(runnableNotify);
                        mListener.onSelected((int)photoVideoDataList.get(i).downProcess,0);
                    }

                }
            }
        }
    };

    /**
     * remove(i) shifts the next entry into slot i, so i only advances past unselected entries.
     * Every selected entry is visited once, and the list shrinks as it goes. It runs on the
     * handler's thread, which owns the list; the card's deletes follow on a thread of their own.
     */
    public Runnable deletefFtp = new Runnable() {
        @Override
        public void run() {
            int i = 0;
            // Server paths to delete, gathered while the list is edited on this thread.
            final List<String> onServer = new ArrayList<>();
            try {
                while (i < photoVideoDataList.size()) {
                    if (photoVideoDataList.get(i).isChoose) {
                        // The else branch runs only when the name's last slash is its first
                        // character, as in "/a.jpg"; a bare local name has no slash, gives -1 and
                        // takes this branch, so it is also queued for server deletion.
                        if (photoVideoDataList.get(i).name.lastIndexOf("/") != 0) {
                            UIUtils.deleteFile(AppData.Path_FTP_Photo_Video_Save + "/" + photoVideoDataList.get(i).name.substring(photoVideoDataList.get(i).name.lastIndexOf("/") + 1));
                            Log.d(TAG, "delete: " + i + " photoVideoDataList:" + photoVideoDataList.size());
                            Log.d(TAG, "delete: " + AppData.Path_FTP_Photo_Video_Save + "/" + photoVideoDataList.get(i).name.substring(photoVideoDataList.get(i).name.lastIndexOf("/") + 1));
                            onServer.add(photoVideoDataList.get(i).name);

                            // remove(i) without i++ so the next entry, now at i, is checked in the
                            // next pass.
                            photoVideoDataList.remove(i);
                        } else {
                            // The entry is removed only when its local delete succeeded.
                            boolean success = UIUtils.deleteFile(AppData.Path_FTP_Photo_Video_Save + "/" + photoVideoDataList.get(i).name);
                            if(success) {
                                photoVideoDataList.remove(i);
                            }
                            handler.post(runnableNotify);
                            Log.d(TAG, "delete: " + AppData.Path_FTP_Photo_Video_Save + "/" + photoVideoDataList.get(i).name);
                        }


                    } else {
                        i++;
                    }
                }
            } catch (Exception e) {
                // An exception stops the loop early; the view is still redrawn and names gathered
                // so far are still deleted on the server.
                e.printStackTrace();
            }
            notifyDataSetChanged();
            // Server deletes run one after another on a new thread, using the connection from
            // ftpDownLoading, and each reports through deleteFileProgressListener.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (String name : onServer) {
                        try {
                            ftp.deleteSingleFile(name, deleteFileProgressListener);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    };

    /**
     * Both outcomes redraw and only failure adds a toast; any other step string is ignored.
     */
    public FTP.DeleteFileProgressListener deleteFileProgressListener = new FTP.DeleteFileProgressListener() {
        @Override
        public void onDeleteProgress(String currentStep) {
            Log.d("fff", currentStep);

            if (currentStep.equals("ftp文件删除成功")) {
                Log.d("fff", "-----shanchu--success");
                handler.post(runnableNotify);
            } else if (currentStep.equals("ftp文件删除失败")) {
                Log.d("fff", "-----shanchu--fail");
                handler.post(runnableNotify);
                handler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(context, "FTP delete file error", Toast.LENGTH_SHORT).show();

                    }
                });

            }
        }
    };
    /**
     * Posted from worker threads so notifyDataSetChanged runs on the handler's thread; repeated
     * posts each just redraw.
     */
    Runnable runnableNotify = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    /**
     * Asks for confirmation first; the delete runs only if the user presses yes.
     */
    public void deleteSelectData() {
        showNormalDialog(context, context.getString(R.string.delete), 0);

    }

    public void clearChoose() {
        // Does not redraw; callers must call notifyDataSetChanged to hide the selection overlays.
        for (int i = 0; i < photoVideoDataList.size(); i++) {
            photoVideoDataList.get(i).isChoose = false;
        }
    }

    /**
     * Only flag 0 does anything on "yes": it runs deletefFtp. Any other flag closes the dialog with
     * no action.
     */
    public void showNormalDialog(Context cont, String title, final int flag) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(cont);
        normalDialog.setTitle(title);  //设置对话框标题
        normalDialog.setPositiveButton(cont.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override


            public void onClick(DialogInterface dialog, int which) {
                if (flag == 0) {
                    deletefFtp.run();
                }

            }
        });
        normalDialog.setNegativeButton(cont.getString(R.string.no),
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

    public void setListener(Listener mListener) {
        this.mListener = mListener;
    }

    /**
     * onSelected receives an entry's downProcess as key and 0 as value on each download step;
     * create_succssed is called after each thumbnail post from photo_video.
     */
    public interface Listener {
        void onSelected(int key,int value);
        void create_succssed();
    }
  /**
   * Cuts a square by frame width: 1920 gives 590x590 from (245, 190), 1280 gives 415x415 from
   * (115, 155), 640 gives 190x190 from (75, 75). Any other width leaves width and height 0, which
   * Bitmap.createBitmap rejects with an exception; null input returns null. The source must be
   * tall enough, at least 190 + 590 = 780 pixels in the 1920 case.
   */
  public  Bitmap cropBitmap(Bitmap bitmap) {
        int x = 245, y = 190, width = 0, height = 0;
      Bitmap bitmap2=null;
        if (bitmap!=null) {
            int w = bitmap.getWidth(); // 得到图片的宽，高
            int h = bitmap.getHeight();
            // 保证是正方形
            if (w==1920){
                x=245;
                y=190;
                width=590;
                height=590;
            }else if (w==1280){
                x=115;
                y=155;
                width=415;
                height=415;
            }
            else if (w==640){
                x=75;
                y=75;
                width=190;
                height=190;
            }
            bitmap2 = Bitmap.createBitmap(bitmap, x, y, width, height, null, false);
        }
        return bitmap2;
    }
    /**
     * On a new thread, deletes the saved file of each entry whose downProcess is not 0, so an
     * unfinished file is not left to be decoded as complete later, then closes the connection if
     * ftpDownLoading created one.
     */
    public void ftpClose(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i=0;i<photoVideoDataList.size();i++){
                    if(photoVideoDataList.get(i).downProcess!=0){
                        UIUtils.deleteFile(AppData.Path_FTP_Photo_Video_Save + "/" + photoVideoDataList.get(i).name.substring(photoVideoDataList.get(i).name.lastIndexOf("/") + 1));

                    }
                }
                try {
                    if (ftp != null) {
                        ftp.closeConnect();//关闭FTP链接
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * name is a server path or, for local-only entries, a bare file name. isPhotoOrVideo is 1 for
     * photo, 2 for video and 0 for an unknown extension. bitmap caches the thumbnail, time holds
     * the video duration text and stays empty until decoded, and downProcess is 0 when idle, else
     * the download percent, 1 right after a tap.
     */
    public class PhotoVideoData {
        public String name = "";
        public Bitmap bitmap = null;
        public boolean isChoose = false;
        public int isPhotoOrVideo = 0;
        public String time = "";
        public long downProcess = 0;
    }

    /**
     * 初始化对话框
     */
    private void initProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progressDialog.setMessage(context.getString(R.string.waitdata));
            progressDialog.setCancelable(true);
        }

    }
}
