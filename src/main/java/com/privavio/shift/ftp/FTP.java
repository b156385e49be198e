package com.privavio.shift.ftp;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FTP access to the device's SD card. The host is the device.ip setting, port 21. Listeners are
 * called on the caller's thread with the step strings the adapter compares. Calls on one FTP
 * take turns, since its callers run them on threads of their own over one connection.
 */
public class FTP {

    public FTPClient ftpClient = new FTPClient();

    /** Connects, logs in, and switches to passive mode and binary transfers. */
    public synchronized void openConnect() throws IOException {
        ftpClient.connect(System.getProperty("device.ip", "192.168.39.1"), 21);
        ftpClient.login("anonymous", "anonymous");
        ftpClient.enterLocalPassiveMode();
        ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
    }

    public synchronized void closeConnect() throws IOException {
        if (ftpClient.isConnected()) {
            ftpClient.logout();
            ftpClient.disconnect();
        }
    }

    /**
     * Downloads serverPath to localFolder + localName, reporting each new whole percentage, then
     * success or failure. A path the server does not list reports "ftp上文件不存在" only.
     */
    public synchronized void downloadSingleFile(String serverPath, String localFolder, String localName, DownLoadProgressListener listener) throws IOException {
        File file = new File(localFolder + localName);
        FTPFile[] files = ftpClient.listFiles(serverPath);
        if (files.length == 0) {
            listener.onDownLoadProgress("ftp上文件不存在", 0, file);
            return;
        }
        new File(localFolder).mkdirs();
        long size = files[0].getSize();
        long done = 0;
        long process = 0;
        InputStream in = ftpClient.retrieveFileStream(serverPath);
        boolean success = in != null;
        if (success) {
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] b = new byte[1024];
                int len;
                while ((len = in.read(b)) != -1) {
                    out.write(b, 0, len);
                    done += len;
                    if (size > 0 && done * 100 / size != process) {
                        process = done * 100 / size;
                        listener.onDownLoadProgress("ftp文件正在下载", process, file);
                    }
                }
            } finally {
                in.close();
            }
            success = ftpClient.completePendingCommand();
        }
        listener.onDownLoadProgress(success ? "ftp文件下载成功" : "ftp文件下载失败", 0, file);
    }

    public synchronized void deleteSingleFile(String serverPath, DeleteFileProgressListener listener) throws IOException {
        listener.onDeleteProgress(ftpClient.deleteFile(serverPath) ? "ftp文件删除成功" : "ftp文件删除失败");
    }

    public interface DownLoadProgressListener {
        void onDownLoadProgress(String currentStep, long downProcess, File file);
    }

    public interface DeleteFileProgressListener {
        void onDeleteProgress(String currentStep);
    }
}
