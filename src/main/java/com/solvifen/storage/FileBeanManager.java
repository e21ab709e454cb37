/*
 * Keeps a database list of recorded files and keeps the files on disk and the MediaStore index in
 * step with it. Each constructor call opens the writable database through AppDatabaseHelper and
 * stores the master, session and FileBeanDao in static fields shared by all instances. The public
 * data methods are synchronized on the manager object. addRecord builds a FileBean from a file on
 * disk and hands it to save(), which updates when the id exists and inserts otherwise.
 * deleteRecord, deleteVideoFile and renameRecord change the row together with related subtitle,
 * video, audio and cover files, then ask the media scanner to refresh the paths.
 */
package com.solvifen.storage;

import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.torbelio.record.RecordConfig;
import com.solvifen.alaya.bean.BeanDaoMaster;
import com.solvifen.alaya.bean.BeanDaoSession;
import com.solvifen.alaya.bean.FileBean;
import com.solvifen.alaya.bean.FileBeanDao;
import com.solvifen.io.files.FileUtils;
import com.solvifen.io.files.StorageDirs;
import com.solvifen.player.impl.AacPlayer;
import com.solvifen.util.TaskExecutor;
import com.solvifen.util.TimeFormatUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.greendao.database.DatabaseOpenHelper;

public class FileBeanManager {

    private static BeanDaoSession session;
    private static FileBeanDao fileBeanDao;
    private static BeanDaoMaster daoSession;
    /**
     * Created when the class loads, so the database opens on first use of the class.
     */
    private static FileBeanManager instance = new FileBeanManager();

    public FileBeanManager() {
        DatabaseOpenHelper devOpenHelper = new AppDatabaseHelper(RecordConfig.getAppContext());
        daoSession = new BeanDaoMaster(devOpenHelper.getWritableDb());
        session = daoSession.newSession();
        fileBeanDao = session.getFileBeanDao();
    }

    /**
     * A path with a separator is named by FileUtils.getFileNameWithoutExtension; otherwise, empty
     * or null input included, the current millisecond time names the .jpg in the cover directory.
     */
    public static String newThumbnailPath(String recordFilePath) {
        String filename = System.currentTimeMillis() + "";
        if (!TextUtils.isEmpty(recordFilePath) && recordFilePath.contains(File.separator)) {
            filename = FileUtils.getFileNameWithoutExtension(recordFilePath);
        }
        return StorageDirs.INSTANCE.getCoverDir() + filename + ".jpg";
    }

    public static FileBeanManager getInstance() {
        if (null == instance) {
            instance = new FileBeanManager();
        }
        return instance;
    }

    /**
     * Returns null when the file is missing or save() returns a negative id. The duration is
     * probed by preparing a MediaPlayer on the file, so this blocks for that long.
     */
    public synchronized FileBean addRecord(String recordFilePath ,
                                              com.solvifen.core.capture.record.RecordConfig.FrameSize frameSize,
                                              com.solvifen.core.capture.record.RecordConfig.AudioType audioType,
                                              int realCallRecord) {
        File recordFile = new File(recordFilePath);
        if(!recordFile.exists()) {
            return null;
        }
        FileBean newItem = new FileBean();
        newItem.setFileName(recordFile.getName());
        newItem.setFilePath(recordFilePath);
        // Size in megabytes, keeping the fractional part: 5,500,000 bytes gives about "5.245".
        newItem.setSize(String.valueOf((double) recordFile.length() / 1024 / 1024));
        // Stores the date only; listRecords sorts on it, then on createTimeLong.
        newItem.setCreateTime(TimeFormatUtils.formatDateOnly(recordFile.lastModified()));
        newItem.setDuration(AacPlayer.getFileDuration(recordFilePath));
        newItem.setCreateTimeLong(System.currentTimeMillis());
        newItem.setCoverPath(FileBeanManager.newThumbnailPath(recordFilePath));
        newItem.setFrameSize(frameSize.getValue());
        newItem.setFileType(audioType.getValue());
        newItem.setCallRecordCount(realCallRecord);
        long savedId = save(newItem);
        // Only .mp4 paths are handed to the media scanner here.
        if(recordFilePath.endsWith(".mp4")) {
            MediaScannerConnection.scanFile(RecordConfig.getAppContext(),
                    new String[] {recordFilePath}, null, null);
        }
        if (savedId >= 0) {
            return newItem;
        }
        return null;
    }

    /**
     * Unknown ids do nothing. Otherwise the row is deleted first, then the main and subtitle
     * files; for video records also the cover and mp4 files and the MediaStore rows for the mp4
     * and main paths, followed by a rescan of both.
     */
    public synchronized void deleteRecord(long id) {
        FileBean toDelFileBean = findById(id);
        if (toDelFileBean != null) {
            fileBeanDao.delete(toDelFileBean);
            FileUtils.deleteFile(toDelFileBean.getFilePath());
            FileUtils.deleteFile(toDelFileBean.getSrtPath());
            FileUtils.deleteFile(toDelFileBean.getAltSrtPath());
            if (toDelFileBean.isVideo()) {
                FileUtils.deleteFile(toDelFileBean.getCoverPath());
                File mp4File = new File(toDelFileBean.getMp4Path());
                if (mp4File.exists()) {
                    FileUtils.deleteFile(toDelFileBean.getMp4Path());
                    RecordConfig.getAppContext().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Video.Media.DATA + " = ?", new String[]{toDelFileBean.getMp4Path()});
                }
                RecordConfig.getAppContext().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Video.Media.DATA + " = ?", new String[]{toDelFileBean.getFilePath()});
                MediaScannerConnection.scanFile(RecordConfig.getAppContext(),
                        new String[]{toDelFileBean.getMp4Path(), toDelFileBean.getFilePath()}, null, null);
            }
        }
    }

    /**
     * Keeps the row and removes only the mp4. The MediaStore delete runs on TaskExecutor, and the
     * scan of the mp4 path is requested for any record found, video or not.
     */
    public synchronized void deleteVideoFile(long id) {
        FileBean fileBean = findById(id);
        if (fileBean != null) {
            if(fileBean.isVideo()) {
                FileUtils.deleteFile(fileBean.getMp4Path());
                TaskExecutor.getInstance().execute(() -> RecordConfig.getAppContext().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Video.Media.DATA + " = ?", new String[]{fileBean.getMp4Path()}));
            }
            MediaScannerConnection.scanFile(RecordConfig.getAppContext(),
                    new String[]{fileBean.getMp4Path()}, null, null);
        }
    }

    /**
     * Newest first by the stored CreateTime date, and by the time of adding within one day.
     */
    public synchronized List<FileBean> listRecords() {
        return fileBeanDao.queryBuilder().orderDesc(FileBeanDao.Properties.CreateTime, FileBeanDao.Properties.CreateTimeLong).build().list();
    }

    /**
     * A row with the item's id is updated and its id returned; with no match, null id included,
     * insertOrReplace returns the new row id.
     */
    public synchronized long save(FileBean item) {
        FileBean findItem = findById(item.getId());
        if (findItem != null) {
            item.setId(findItem.getId());
            fileBeanDao.update(item);
            return findItem.getId();
        } else {
            return fileBeanDao.insertOrReplace(item);
        }
    }

    /**
     * A null id returns null without a query; otherwise the match or null.
     */
    public synchronized FileBean findById(Long id) {
        if (null == id) {
            return null;
        }
        return (FileBean) fileBeanDao.queryBuilder().where(FileBeanDao.Properties.Id.eq(id)).build().unique();
    }

    /**
     * newName must carry a four-character extension such as .aac, since its last four characters
     * are cut to form the base for companion files: rec2.aac gives rec2.srt, rec2_1.srt and rec2
     * plus mp4Suffix(). A companion path equal to the main path is taken as absent and not
     * renamed. The stored path is whatever renameFile returns, and an unknown id returns the
     * passed bean unchanged.
     */
    public synchronized FileBean renameRecord(FileBean fileBean, String newName) {
        String oldFilePath = fileBean.getFilePath();
        String oldMp4Path = fileBean.getMp4Path();
        // Saved before renaming, since the aac rename and the media scan need the old paths.
        String oldAacPath = fileBean.getAacPath();
        FileBean resultFile = findById(fileBean.getId());
        if (resultFile != null) {
            String preName = newName.substring(0, newName.length() - 4);
            if (!resultFile.getSrtPath().equals(resultFile.getFilePath())) {
                FileUtils.renameFile(resultFile.getSrtPath() , preName + ".srt");
            }
            if (!resultFile.getAltSrtPath().equals(resultFile.getFilePath())) {
                FileUtils.renameFile(resultFile.getAltSrtPath() , preName + "_1.srt");
            }
            if (!resultFile.getMp4Path().equals(resultFile.getFilePath())) {
                FileUtils.renameFile(resultFile.getMp4Path() , preName + resultFile.mp4Suffix());
            }
            resultFile.setFilePath(FileUtils.renameFile(resultFile.getFilePath() , newName));
            resultFile.setFileName(newName);
            if (resultFile.isVideo()) {
                FileUtils.renameFile(oldAacPath , preName + ".aac");
                MediaScannerConnection.scanFile(RecordConfig.getAppContext(),
                        new String[] {resultFile.getFilePath(), resultFile.getMp4Path(), oldFilePath, oldMp4Path},
                        null, null);
            }
            fileBeanDao.update(resultFile);
            return resultFile;
        }
        return fileBean;
    }

}
