/*
 * Runs a TCP client on its own thread. run() connects to ip and port (6468 unless given), starts a
 * writer thread and reports the connection. It then reads chunks of up to 1024 bytes and passes
 * each to the listener along with TFCardFlag, which it parses from one status message. send()
 * queues outgoing bytes on sendBufQueue and wakes the writer, which writes and flushes them in
 * order and waits on mPauseLock while the queue is empty. close() clears both loop flags, wakes
 * the writer so it can exit, and closes the streams and the socket.
 */
package com.privavio.hnsocketsingleframe.socket;

import android.util.Log;

import com.privavio.hnsocketsingleframe.Listener.HNSingleFrameListener;
import com.privavio.hnsocketsingleframe.utils.DateUtil;
import com.privavio.hnsocketsingleframe.utils.UIUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 文件名：HNTCP.java
 *
 */
public class HNTCP extends Thread {
    /**
     * Controls the read loop in run(); it is set true on start and cleared on end of stream or by
     * close().
     */
    public boolean isRead;
    /**
     * Controls the writer loop; close() clears it, and pauseThread() skips waiting once it is
     * false.
     */
    public boolean isWrite;
    private String TAG = "";
    private String ip = "";
    private int port = 6468;
    private Socket socket = null;
    private OutputStream write = null;
    private InputStream read = null;
    private boolean TFCardFlag = false;
    private HNSingleFrameListener hnSingleFrameListener;
    /**
     * Shared by every caller of send() and the writer thread; the concurrent queue lets add and
     * poll run without extra locking.
     */
    public Queue<byte[]> sendBufQueue = new ConcurrentLinkedQueue<>();

    public HNTCP(HNSingleFrameListener listener) {
        this.hnSingleFrameListener = listener;
    }

    public HNTCP(String ip, int port, HNSingleFrameListener listener) {
        this.ip = ip;
        this.port = port;
        this.hnSingleFrameListener = listener;
    }

    @Override
    public void run() {
        try {
            isRead = true;
            // Blocks until the connection succeeds or throws; any IOException, including an
            // unknown host, goes to the catch block and close().
            socket = new Socket(ip, port);
            write = socket.getOutputStream();
            read = socket.getInputStream();
            // The writer starts only after the streams exist, so commands queued before the
            // connection wait in sendBufQueue and are written once connected.
            writeThread.start();
            if (socket != null && write != null && read != null) {
                hnSingleFrameListener.createHNTCPSusscced();
            }
            while (isRead) {
                // A fresh zeroed buffer on each pass means the listener can keep the array it
                // receives without the next read overwriting it.
                byte[] buf = new byte[1024];
                if (read == null) {
                    continue;
                }
                // Blocks until data arrives and returns -1 at end of stream. If another thread
                // calls close(), the closed socket makes this read throw, which leads to close()
                // again; that second call does nothing because socket is already null.
                int reallen = read.read(buf);
                if (reallen < 0) {
                    isRead = false;
                    Log.d(TAG, "run: tcp Read false;");
                    close();
                    return;
                } else {
                    Log.d(TAG, "" + buf);
                    // A status chunk has 0x06 in byte 0 and 0xc0, 0x60 in bytes 2 and 3, and byte
                    // 1 gives the flag. For example, 06 01 c0 60 sets TFCardFlag true, 06 00 c0 60
                    // sets it false, and any other byte 1 leaves it as it was. A short read cannot
                    // match, because the unread bytes are still zero.
                    int id = buf[0] & 0xff;
                    int commandid = buf[2] & 0xff;
                    int commandid2 = buf[3] & 0xff;
                    if (id == 0x06 && commandid == 0xc0 && commandid2 == 0x60) {
                        int commandid3 = buf[1] & 0xff;
                        if (commandid3 == 0x00) {
                            TFCardFlag = false;
                        } else if (commandid3 == 0x01) {
                            TFCardFlag = true;
                        }
                    }
                    if (hnSingleFrameListener != null) {
                        // Every chunk is forwarded with the flag's last parsed value, whether or
                        // not this chunk was a status message.
                        hnSingleFrameListener.revDataHNSocketTCP(buf, reallen, TFCardFlag);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            close();
        }
    }

    Thread writeThread = new Thread(new Runnable() {
        @Override
        public void run() {
            isWrite = true;
            while (isWrite) {
                try {
                    // After close() write is null, so the loop takes the else branch,
                    // pauseThread() sees isWrite false and returns, and the loop ends.
                    if (sendBufQueue != null && write != null && sendBufQueue.size() != 0) {
                        byte[] writebuf = sendBufQueue.poll();
                        Log.d(TAG, "run:  write" + UIUtils.byte2hex(writebuf));
                        write.write(writebuf);
                        write.flush();
                    } else {
                        Log.e(TAG, "run: sendBufQueue.size()=" + sendBufQueue.size());
                        // The pause flag is set before waiting, so a send() that arrives in
                        // between clears it through onResume() and pauseThread() does not wait.
                        onPause();
                        pauseThread();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    });

    /**
     * 发送命令
     *
     * @param buf
     */
    public void send(final byte[] buf) {
        // The item is added before onResume(), so the writer it wakes always finds something to
        // poll.
        sendBufQueue.add(buf);
        onResume();
    }

    /**
     * Guards mPauseFlag and is the monitor the writer waits on and onResume() notifies.
     */
    private Object mPauseLock = new Object();
    private boolean mPauseFlag = false;

    //线程暂停
    public void onPause() {
        synchronized (mPauseLock) {
            mPauseFlag = true;
        }
    }

    public void onResume() {
        synchronized (mPauseLock) {
            mPauseFlag = false;
            // Wakes the writer if it is waiting in pauseThread(); close() also calls this so the
            // writer can see isWrite false and exit.
            mPauseLock.notifyAll();
        }
    }

    private void pauseThread() {
        {   //线程暂停
            synchronized (mPauseLock) {
                // No wait once closed, or if a command came after the writer found the queue empty.
                if (mPauseFlag && isWrite && sendBufQueue.isEmpty()) {
                    try {
                        // After any wakeup, control goes back to the writer loop, which checks the
                        // queue and isWrite again, so a wakeup with nothing queued just pauses
                        // once more.
                        mPauseLock.wait();
                    } catch (Exception e) {
                        Log.v("thread", "fails");
                    }
                }
            }
        }
    }

    /**
     * 发送命令
     *
     * @param commandId
     */
    public void send(int commandId) {
        // Only id 3 builds a payload: "TIME " plus the current time in yyyy-MM-dd HH:mm:ss,
        // encoded with the platform default charset. Ids 0 to 16 other than 3 queue an empty
        // array, which the writer writes as zero bytes, and ids outside 0 to 16 queue nothing.
        if (commandId == 0) {
            byte[] sendBuf = new byte[]{};
            send(sendBuf);
        } else if (commandId == 1) {
            byte[] sendBuf = new byte[]{};
            send(sendBuf);
        } else if (commandId == 2) {
            byte[] sendBuf = new byte[]{};
            send(sendBuf);
        } else if (commandId == 3) {
            String time = DateUtil.getCurDate("yyyy-MM-dd HH:mm:ss");
            byte[] sendBuf = ("TIME " + time).getBytes();
            send(sendBuf);
        } else if (commandId == 4) {
            byte[] sendBuf = new byte[]{};
            send(sendBuf);
        } else if (commandId == 5) {
            byte[] sendBuf = new byte[]{};
            send(sendBuf);
        } else if (commandId == 6) {
            byte[] sendBuf = new byte[]{};
            send(sendBuf);
        } else if (commandId == 7) {
            byte[] sendBuf = new byte[]{};
            send(sendBuf);
        } else if (commandId == 8) {
            byte[] sendBuf = new byte[]{};
            send(sendBuf);
        } else if (commandId == 9) {
            byte[] sendBuf = new byte[]{};
            send(sendBuf);
        } else if (commandId == 10) {
            byte[] sendBuf = new byte[]{};
            send(sendBuf);
        } else if (commandId == 11) {
            byte[] sendBuf = new byte[]{};
            send(sendBuf);
        } else if (commandId == 12) {
            byte[] sendBuf = new byte[]{};
            send(sendBuf);
        } else if (commandId == 13) {
            byte[] sendBuf = new byte[]{};
            send(sendBuf);
        } else if (commandId == 14) {
            byte[] sendBuf = new byte[]{};
            send(sendBuf);
        } else if (commandId == 15) {
            byte[] sendBuf = new byte[]{};
            send(sendBuf);
        } else if (commandId == 16) {
            byte[] sendBuf = new byte[]{};
            send(sendBuf);
        }
    }

    /**
     * This is synchronized so the reader thread and other callers cannot run it at the same time.
     * Nulling socket makes any later call only clear the flags and wake the writer, and if the
     * socket was never connected only that part runs.
     */
    public synchronized void close() {
        this.isRead = false;
        this.isWrite = false;
        onResume();
        try {
            if (socket != null) {
                this.interrupt();
                read.close();
                write.close();
                read = null;
                write = null;
                socket.close();
                socket = null;
                Log.d(TAG, "close: socket");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
