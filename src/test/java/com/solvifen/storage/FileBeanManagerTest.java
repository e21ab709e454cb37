/*
 * Checks FileBeanManager against real files in the music folder: adding a take reads its duration
 * through the media player, and works are listed newest first. It also checks that renaming moves
 * the take and the companion files that share its base name, and that deleting drops both row and
 * files. Missing files and unknown ids leave everything unchanged, and a database upgrade keeps
 * the FILE_BEAN rows. take writes the file and registers its duration, and must run before
 * addRecord for that path.
 */
package com.solvifen.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.solvifen.alaya.bean.BeanDaoMaster;
import com.solvifen.alaya.bean.FileBean;
import com.solvifen.core.capture.record.RecordConfig.AudioType;
import com.solvifen.core.capture.record.RecordConfig.FrameSize;
import com.torbelio.record.RecordConfig;

import org.greenrobot.greendao.database.Database;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileBeanManagerTest {

    @Before
    public void initApp() {
        // as the application does at its start
        RecordConfig.init(RuntimeEnvironment.getApplication(), "key", "secret");
    }

    /**
     * Writes bytes zero bytes under the name in the music folder and registers a duration of bytes
     * * 10 ms for it, e.g. 100 bytes give 1000 ms.
     */
    private static String take(String name, int bytes) throws IOException {
        File file = new File(RecordConfig.getMusicDir(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The parent folders are made first, since the folder may not exist in a fresh test.
            out.write(new byte[bytes]);
        }
        // what the host's media player reads from the file
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(bytes * 10, 0));
        return file.getPath();
    }

    @Test
    public void addsListsFindsRenamesAndDeletesTakes() throws Exception {
        FileBeanManager manager = FileBeanManager.getInstance();
        FileBean first = manager.addRecord(take("20240101_100000.wav", 100), FrameSize.FRAME_16_9, AudioType.TYPE_WAV, 0);
        // Makes the second work later than the first, so it lists first.
        Thread.sleep(5);
        FileBean second = manager.addRecord(take("20240101_110000.aac", 100), FrameSize.FRAME_4_3, AudioType.TYPE_AAC, 1);

        List<FileBean> works = manager.listRecords();
        // Newest first: the second work is at index 0 and the first at index 1.
        assertEquals(second.getId(), works.get(0).getId());
        assertEquals("20240101_100000.wav", works.get(1).getFileName());
        assertEquals(AudioType.TYPE_WAV.getValue(), works.get(1).getFileType());
        assertEquals(1, manager.findById(second.getId()).getCallRecordCount());
        // 100 bytes times 10 is the 1000 ms registered by take.
        assertEquals(1000, manager.findById(second.getId()).getDuration());

        String srt = take("20240101_100000.srt", 10);
        String altSrt = take("20240101_100000_1.srt", 10);
        // The srt and "_1.srt" files that share the work's base name move with it; the next
        // asserts check the new paths exist and the old ones are gone.
        FileBean renamed = manager.renameRecord(first, "chorus.wav");
        assertEquals("chorus.wav", manager.findById(first.getId()).getFileName());
        assertTrue(new File(renamed.getFilePath()).exists());
        assertTrue(renamed.getFilePath().endsWith(File.separator + "chorus.wav"));
        assertTrue(new File(renamed.getSrtPath()).exists());
        assertTrue(new File(renamed.getAltSrtPath()).exists());
        assertFalse(new File(srt).exists());
        assertFalse(new File(altSrt).exists());

        manager.deleteRecord(first.getId());
        assertNull(manager.findById(first.getId()));
        assertFalse(new File(renamed.getFilePath()).exists());
        assertFalse(new File(renamed.getSrtPath()).exists());
        // One work fewer than the list read before the rename.
        assertEquals(works.size() - 1, manager.listRecords().size());

        FileBean video = manager.addRecord(take("20240101_120000.mp4", 300), FrameSize.FRAME_16_9, AudioType.TYPE_AAC, 0);
        video.setVideo(true);
        manager.save(video);
        // Companions of a video work share its base name: the "_srt.mp4" copy, the ".aac" audio
        // and the ".srt" subtitles.
        String[] old = {video.getFilePath(), take("20240101_120000_srt.mp4", 200), take("20240101_120000.aac", 10), take("20240101_120000.srt", 10)};
        FileBean chorus = manager.renameRecord(video, "chorus.mp4");
        // Sizes 300 and 200 show each file was moved to its new name, not rewritten.
        assertEquals(300, new File(chorus.getFilePath()).length());
        assertEquals(200, new File(chorus.getMp4Path()).length());
        assertTrue(new File(chorus.getAacPath()).exists() && new File(chorus.getSrtPath()).exists());
        for (String path : old) assertFalse(path, new File(path).exists());
    }

    @Test
    public void missingFileAndUnknownIdChangeNothing() {
        FileBeanManager manager = FileBeanManager.getInstance();
        // No file at this path, so no work is added and null comes back.
        assertNull(manager.addRecord(RecordConfig.getMusicDir() + "/none.wav", FrameSize.FRAME_16_9, AudioType.TYPE_WAV, 0));
        FileBean stranger = new FileBean();
        stranger.setId(4242L);
        stranger.setFilePath("/nowhere/a.wav");
        // An id not in the database gives back the same object with its path untouched.
        assertSame(stranger, manager.renameRecord(stranger, "b.wav"));
        assertEquals("/nowhere/a.wav", stranger.getFilePath());
    }

    @Test
    public void upgradeKeepsTheWorks() {
        AppDatabaseHelper helper = new AppDatabaseHelper(RuntimeEnvironment.getApplication());
        Database db = helper.getWritableDb();
        FileBean kept = new FileBean();
        kept.setFileName("20240102_090000.wav");
        new BeanDaoMaster(db).newSession().getFileBeanDao().insert(kept);
        // Upgrades from version 1 to 2 on a database holding one row.
        helper.onUpgrade(db, 1, 2);
        Cursor rows = db.rawQuery("SELECT _id, FILE_NAME FROM FILE_BEAN", null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // The id greenDAO set on insert must survive the upgrade.
        assertEquals((long) kept.getId(), rows.getLong(0));
        assertEquals("20240102_090000.wav", rows.getString(1));
    }
}
