/*
 * Polls for hand gestures on a background thread. About once a second it takes the Bitmap last
 * assigned to the public bitmap field and scales it to 300x300. It then crops it to the first box
 * the hand detector returns, scales that to 28x28 and runs the gesture classifier. On the UI
 * thread, a top result of "Victory" or "ThumbUp" above 0.7 confidence sends the photo or video
 * broadcast. initClassifier loads both models; if it has not run, each pass fails inside the catch
 * and nothing is broadcast.
 */
package com.privavio.shift.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.darelove.gestureguess.Classifier;
import com.darelove.gestureguess.HandDetectionAPIModel;
import com.darelove.gestureguess.TFLGestureClassifier;

import java.io.IOException;
import java.util.List;

public class AiThread {
    /**
     * Intent actions sent by the polling loop for the Victory and ThumbUp gestures.
     */
    public static final String MSG_AI_PHOTO = "com.privavio.shift.ai.photo";
    public static final String MSG_AI_VIDEO = "com.privavio.shift.ai.video";

    String TAG = "AiThread";
    private final Activity activity;
    /**
     * Volatile because start, stopRunning and the worker thread read and write it from different
     * threads.
     */
    public volatile boolean mIsStart = false;
    int count=0;
    private Handler handler = new Handler();

    public AiThread(Activity context){
        this.activity = context;
    }

    private Classifier classifier;
    private Classifier handDetector;

    public void initClassifier() {
        try {
            // Each model is created once; later calls skip any model already loaded.
            if (handDetector == null) {
                handDetector = HandDetectionAPIModel.create(activity.getAssets());
                Log.d(TAG,"手势检测加载完成");
            }
            if (classifier == null) {
                classifier = TFLGestureClassifier.create(activity.getAssets());
                Log.d(TAG,"手势识别加载完成");
            }
        } catch (IOException e) {
            Log.e(TAG, "Exception initializing classifier!", e);
            Toast toast =
                    Toast.makeText(
                            activity, "Classifier could not be initialized", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Latest frame to analyze, assigned from outside; the worker reads it without locking.
     */
    public Bitmap bitmap;

    public void start(){
        mIsStart =true;
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                while(mIsStart) {
                    try {
                        // The one-second sleep sets the polling rate; an interrupt only ends the
                        // sleep early.
                        Thread.sleep(1000);
                    } catch (Exception e) {

                    }

                    // Frames that are absent or already recycled are skipped until a new one is
                    // assigned.
                    if(bitmap==null || bitmap.isRecycled()){
                        continue;
                    }
                    // Any exception in this pass, including the "no hand found" thrown by
                    // findHand, is swallowed, and the loop waits for the next second.
                    try {
                        // scaleBitmap recycles its input, so after a pass the assigned frame is
                        // recycled unless it was already an immutable 300x300 bitmap; the check
                        // above then skips it until it is replaced.
                        Bitmap hand = findHand(scaleBitmap(bitmap,300,300));
                        Bitmap bitimg = scaleBitmap(hand,28,28);
                        final List<Classifier.Recognition> regions = classifier.recognizeImage(bitimg);
                        StringBuilder sb = new StringBuilder();
                        for (Classifier.Recognition re :
                                regions) {
                            Log.i(TAG, "hand region is " + re);
                            sb.append(re+"\r\n");
                        }

                        // Results are handled on the UI thread, which is why regions is final and
                        // captured here.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(regions.size()<=0){
                                    return;
                                }
                                // Only the first recognition is checked; both tests use the same
                                // 0.7 confidence threshold.
                                Classifier.Recognition re= regions.get(0);
                                if (re.getTitle().equals("Victory")&&re.getConfidence()>0.7f ){
                                    activity.sendBroadcast(new Intent(MSG_AI_PHOTO ));
                                }
                                if (re.getTitle().equals("ThumbUp")&&re.getConfidence()>0.7f   ){
                                    activity.sendBroadcast(new Intent(MSG_AI_VIDEO ));
                                }
                            }
                        });
                        Log.i(TAG, "测试结果" + sb.toString());

                    } catch (Exception e) {
                    }

                }
            }
        });

        task.start();
    }

    public Bitmap crop(Bitmap bmp,Rect rect) {
        // The rect supplies the left and top corner plus its width and height; Bitmap.createBitmap
        // throws if it reaches outside bmp.
        Bitmap newbmp = Bitmap.createBitmap(bmp, rect.left, rect.top, rect.right-rect.left, rect.bottom-rect.top, null, false);
        return newbmp;
    }

    /**
     * Last detected hand box, in pixel coordinates of the 300x300 frame.
     */
    Rect handRectf;

    private Bitmap findHand(Bitmap input300) throws Exception {
        count++;
        final List<Classifier.Recognition> handsregions = handDetector.recognizeImage(input300);
        // Only the first detection is used.
        if (handsregions.size() > 0) {
            Log.d("findHand",handsregions.get(0).toString());
            RectF rectF = handsregions.get(0).getLocation();
            // The float box is truncated to ints before cropping.
            handRectf = new Rect((int)rectF.left,(int)rectF.top,(int)rectF.right,(int)rectF.bottom);
            return crop(input300,handRectf);
        } else {
            throw new Exception("no hand found");
        }

    }

    /**
     * Recycles origin after scaling, so callers must not use origin afterwards, unless it is the
     * result itself (an immutable origin already at the size). A null input returns null.
     */
    public  Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        if (origin == null) {
            return null;
        }
        int height = origin.getHeight();
        int width = origin.getWidth();
        // Each axis has its own factor, so the aspect ratio is not kept: scaling 600x400 to
        // 300x300 uses 0.5 and 0.75.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // Passing true for the filter flag smooths the scaled pixels.
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        if (newBM != origin && !origin.isRecycled()) {
            origin.recycle();
        }
        return newBM;
    }


    public void stopRunning(){
        // The worker sees the cleared flag at its next loop check, so one more pass may still run.
        mIsStart = false;
    }

    private Toast toast;
    private void showToast(String msg) {
        // Any previous toast is cancelled, so a new message replaces it instead of waiting behind
        // it.
        if (toast == null) {
            toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast.cancel();
            toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
