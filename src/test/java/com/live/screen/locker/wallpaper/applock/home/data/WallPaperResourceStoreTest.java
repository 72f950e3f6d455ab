/*
 * Round-trips WallPaperResource rows through LitePal. It saves a downloaded drag row and an
 * undownloaded live row and checks WallPaperFileCache.hasDownloadedRecord for each. It then
 * queries by type and downloaded flag as the app does, and finally updates and deletes the row it
 * found.
 */
package com.live.screen.locker.wallpaper.applock.home.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.live.screen.locker.wallpaper.applock.home.WallPaperFileCache;

import com.live.screen.locker.wallpaper.applock.TestLockerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLockerApplication.class)
public class WallPaperResourceStoreTest {

    @Test
    public void rowsAreSavedFoundUpdatedAndDeletedAsTheAppQueriesThem() {
        WallPaperFileCache cache = new WallPaperFileCache(RuntimeEnvironment.getApplication());
        WallPaperResource drag = new WallPaperResource();
        drag.setContent_name_en("Snow");
        drag.setFilter_name("snow");
        drag.setWallType("wall_drag");
        drag.setDownloaded(true);
        WallPaperResource live = new WallPaperResource();
        live.setContent_name_en("Aurora");
        live.setWallType("wall_live");
        assertTrue(drag.save() && live.save());
        assertTrue(cache.hasDownloadedRecord(drag));
        assertFalse(cache.hasDownloadedRecord(live));

        // The columns are wall_type and downloaded, and the boolean flag is matched as the string
        // 1. Only the drag row qualifies, because the live row is neither downloaded nor of a
        // matching type.
        List<WallPaperResource> found = LitePal.where("(wall_type = ? or wall_type = ?) and downloaded = ?",
                "wall_drag", "wall_static", "1").find(WallPaperResource.class);
        assertEquals(1, found.size());
        WallPaperResource row = found.get(0);
        assertEquals("snow", row.getFilter_name());
        assertTrue(row.isOnlineRes());
        row.setDownloaded(false);
        row.save();
        // Saving the loaded row updates the existing record rather than adding one, as the single
        // match below shows, and the cache now finds no download for the drag resource.
        assertFalse(cache.hasDownloadedRecord(drag));
        assertEquals(1, LitePal.where("content_name_en = ?", "Snow").find(WallPaperResource.class).size());
        // After delete, the same name query finds nothing, so the record is gone from the table.
        row.delete();
        assertEquals(0, LitePal.where("content_name_en = ?", "Snow").find(WallPaperResource.class).size());
    }
}
