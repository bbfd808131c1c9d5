package jp.zalvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Job 9: the engine's file calls act on the app's files directory. */
@RunWith(RobolectricTestRunner.class)
public class FileTest {

    @Test
    public void makesFindsAndEmptiesFoldersUnderTheFilesDirectory() throws Exception {
        IzActivity activity = Host.launch().get();
        assertTrue(activity._izFilePathMkDir("save/"));
        assertFalse(activity._izFilePathMkDir("save"));
        assertFalse(activity._izFilePathMkDir("none/sub"));
        assertTrue(activity._izFilePathMkDir("save/sub"));
        File dir = new File(activity.getFilesDir(), "save");
        assertTrue(new File(dir, "a.dat").createNewFile());
        assertTrue(new File(dir, "sub/b.dat").createNewFile());

        assertTrue(activity._izFileIsExistPath("save/"));
        assertFalse(activity._izFileIsExistPath("save/a.dat"));
        assertTrue(activity._izFileIsExists("save/a.dat"));
        assertFalse(activity._izFileIsExists("save/c.dat"));

        // counts the top folder's entries; the sub folder is emptied and stays
        assertEquals(2, activity._deleteFilesInFolderMain("save"));
        assertFalse(activity._izFileIsExists("save/a.dat"));
        assertFalse(activity._izFileIsExists("save/sub/b.dat"));
        assertTrue(activity._izFileIsExistPath("save/sub"));
        // a path that is no folder is deleted as one file
        assertTrue(new File(dir, "c.dat").createNewFile());
        assertEquals(0, activity._deleteFilesInFolderMain("save/c.dat"));
        assertFalse(activity._izFileIsExists("save/c.dat"));
    }
}
