/*
 * Drives a PagedCall whose onCall serves the fixed PAGES by 1-based page number and records each
 * page asked for. Its onReceivedObject announces every date and returns isDateBeforeModifiedDate
 * for it. With a date stored beforehand for key "test", the assertions pin which pages were
 * fetched and which date ends up stored.
 */
package com.briterio.base.model.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.model.provider.ApiMetadataDataProvider;
import com.briterio.base.model.provider.DataProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** A second sync reads pages only until it meets items it has seen; the newest date is kept per key. */
@RunWith(RobolectricTestRunner.class)
public class PagedCallTest {

    /**
     * Dates per page, newest first.
     */
    private static final String[][] PAGES = {
            {"2026-11-06T10:00:00+00:00", "2026-11-05T10:00:00+00:00"},
            {"2026-11-04T10:00:00+00:00", "2026-11-02T10:00:00+00:00"},
            {"2026-11-01T10:00:00+00:00"}};

    @Test
    public void stopsAfterThePageWithSeenItemsAndKeepsTheNewestDate() {
        Context app = RuntimeEnvironment.getApplication();
        ApiMetadataDataProvider metadata = DataProviders.from(app).get(ApiMetadataDataProvider.class);
        // With 2026-11-03 stored, page 1 holds only newer dates and page 2 holds the first older
        // one, 2026-11-02.
        metadata.setModificationDate("test", "2026-11-03T00:00:00+00:00");
        final List<Integer> asked = new ArrayList<>();

        new PagedCall<String>() {
            @Override
            protected ApiResult<String> onCall(int page) {
                asked.add(page);
                ApiResult<String> result = new ApiResult<>();
                // page - 1 because the call counts pages from 1.
                result.data = Arrays.asList(PAGES[page - 1]);
                return result;
            }

            @Override
            protected boolean onReceivedObject(@NonNull String date, @Nullable Calendar since) {
                // Every date is announced, older ones too; the stored value still ends as the
                // newest, 2026-11-06, not the last one read, 2026-11-02.
                announceModificationDate(date);
                return isDateBeforeModifiedDate(date, since);
            }
        }.start(app, String.class, "test");

        // Page 3 is never asked for, since page 2 already held a date before the stored one.
        assertEquals(Arrays.asList(1, 2), asked);
        assertEquals("2026-11-06T10:00:00+00:00", metadata.getModificationDate("test"));
    }
}
