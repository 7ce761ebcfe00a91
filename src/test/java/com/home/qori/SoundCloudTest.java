package com.home.qori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.home.qori.business.JsonUtils;
import com.home.qori.models.DataMp3;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** SoundCloud's paged grid of search results, search, refresh, tap to play. */
public class SoundCloudTest extends HostTest {

    static Intent tap(SoundCloudActivity a, RecyclerView grid, int pos) {
        grid.scrollToPosition(pos);
        waitFor(() -> grid.findViewHolderForAdapterPosition(pos)).itemView.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(pos, i.getIntExtra("keypos", -1));
        return i;
    }

    @Test
    public void pagedGridSearchRefreshAndTapToPlay() throws Exception {
        ChannelsTest.settings();
        SoundCloudActivity a = ChannelsTest.open(SoundCloudActivity.class, "SoundCloud",
                JsonUtils.getData_tabUtama_SoundPage_KW_Search());
        RecyclerView grid = a.findViewById(R.id.tracks_recycler_view);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 15);
        assertEquals(List.of("Al Fatihah", "Qori Salim", "01:30"),
                texts(waitFor(() -> grid.findViewHolderForAdapterPosition(0)).itemView));
        runFor(1000);
        assertEquals(15, grid.getAdapter().getItemCount());

        // scrolled to the end: the next page, then a tap plays the tapped track of the whole list
        grid.scrollToPosition(14);
        waitFor(() -> grid.getAdapter().getItemCount() == 20);
        ArrayList<DataMp3> played = ChannelsTest.tracks(tap(a, grid, 19));
        assertEquals(20, played.size());
        assertEquals("Mishary Rashid", played.get(19).getUploader());
        assertEquals("https://api.soundcloud.com/tracks/100022/stream?client_id=" + ChannelsTest.KEY, played.get(19).getPath());
        runFor(1000);
        assertNull(ShadowToast.getTextOfLatestToast());   // the last page: no further request, no error

        ChannelsTest.search(a, "kautsar");
        assertEquals(3, grid.getAdapter().getItemCount());
        played = ChannelsTest.tracks(tap(a, grid, 2));
        assertEquals(3, played.size());
        assertEquals("Qori Zahra", played.get(2).getUploader());
        ChannelsTest.search(a, "");   // the text cleared: the whole grid again
        assertEquals(20, grid.getAdapter().getItemCount());

        // a refresh brings back the first page of the whole search, and its paging
        ChannelsTest.pull(a);
        runFor(1000);
        waitFor(() -> grid.getAdapter().getItemCount() == 15);
        grid.scrollToPosition(14);
        waitFor(() -> grid.getAdapter().getItemCount() == 20);
    }

    /** A load that failed once, then a refresh: the grid comes, and pages again. */
    @Test
    public void refreshAfterAFailedLoadPagesAgain() throws Exception {
        ChannelsTest.settings();
        SoundCloudActivity a;
        server("fail=api.soundcloud.com");
        try {
            a = ChannelsTest.open(SoundCloudActivity.class, "SoundCloud", JsonUtils.getData_tabUtama_SoundPage_KW_Search());
            waitFor(() -> "Unable to load data!!".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server("ok=api.soundcloud.com");
        }
        RecyclerView grid = a.findViewById(R.id.tracks_recycler_view);
        ChannelsTest.pull(a);
        runFor(1000);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 15);
        grid.scrollToPosition(14);
        waitFor(() -> grid.getAdapter().getItemCount() == 20);
    }
}
