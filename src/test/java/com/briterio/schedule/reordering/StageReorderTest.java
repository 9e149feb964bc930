/*
 * Tests stage reordering without an activity. An adapter over three stages is attached to a
 * RecyclerView that has an ItemTouchHelper, and the callback's onMove is called directly to stand
 * for a drag. The adapter must reorder the list it was given in place and report the new order to
 * its listener exactly once.
 */
package com.briterio.schedule.reordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.R;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briterio.performers.model.database.entity.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stage reordering: a drag over the schedule's stage list reorders the day's stages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StageReorderTest {

    /**
     * Builds a stage; a null color is allowed, as with "River Tent".
     */
    private static Stage stage(int id, String name, String color) {
        Stage stage = new Stage();
        stage.id = id;
        stage.name = name;
        stage.color = color;
        return stage;
    }

    @Test
    public void draggingAStageDownReordersTheListAndReportsTheNewOrder() {
        List<Stage> stages = new ArrayList<>(Arrays.asList(
                stage(1, "Main Stage", "#e4572e"), stage(2, "River Tent", null), stage(3, "Forest Club", "#669bbc")));
        // Stores a copy of each reported list, so later changes to the list cannot alter what was
        // recorded.
        final List<List<Stage>> reported = new ArrayList<>();
        // Collects the view holders the adapter passes to its drag callback; the test never checks
        // them.
        final List<RecyclerView.ViewHolder> dragged = new ArrayList<>();

        StagesListAdapter adapter = new StagesListAdapter(stages, dragged::add);
        adapter.setOnStageReorderedListener(reordered -> reported.add(new ArrayList<>(reordered)));
        // The RecyclerView gets an AppCompat-themed context to inflate its rows.
        RecyclerView list = new RecyclerView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat));
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(adapter);
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter);
        new ItemTouchHelper(callback).attachToRecyclerView(list);
        // Measuring and laying out creates the view holders. Without this step,
        // findViewHolderForAdapterPosition would have nothing to return for positions 0 and 1.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);

        // each row shows its stage
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertEquals("Main Stage", ((TextView) first.itemView.findViewById(com.briterio.schedule.R.id.txt_title)).getText().toString());

        // Moving position 0 onto position 1 swaps the ids [1, 2, 3] to [2, 1, 3].
        callback.onMove(list, first, second);

        assertEquals(Arrays.asList(2, 1, 3), ids(stages));
        assertEquals(1, reported.size());
        assertEquals(Arrays.asList(2, 1, 3), ids(reported.get(0)));
        // The reported list must hold the same Stage objects as the original list, not copies of
        // them.
        assertSame(stages.get(0), reported.get(0).get(0));
    }

    private static List<Integer> ids(List<Stage> stages) {
        List<Integer> ids = new ArrayList<>();
        for (Stage stage : stages) ids.add(stage.id);
        return ids;
    }
}
