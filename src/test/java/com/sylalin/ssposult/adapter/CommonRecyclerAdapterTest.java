/*
 * Builds an adapter on the item_select_vip row layout and checks that each addData call replaces
 * the rows rather than appending, and that null empties the list. It then attaches the adapter to
 * a RecyclerView and lays it out by hand, so the rows really exist. Finally, it checks a row's
 * bound text and the position that a click reports.
 */
package com.sylalin.ssposult.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylalin.ssposult.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sale lists: addData shows the given list in place of the old one; a row tap reports its position. */
@RunWith(RobolectricTestRunner.class)
public class CommonRecyclerAdapterTest {

    @Test
    public void addDataReplacesTheRowsAndTapReportsThePosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // convert writes each string into the card id text view of its row.
        CommonRecyclerAdapter<String> adapter = new CommonRecyclerAdapter<String>(activity, R.layout.item_select_vip) {
            @Override
            protected void convert(ViewHolder holder, String item, int position) {
                holder.setText(R.id.theCardIdTextView, item);
            }
        };
        assertEquals(0, adapter.getItemCount());
        adapter.addData(new ArrayList<>(Arrays.asList("a", "b")));
        // The second list replaces the first: the count is 3, not 2 + 3 = 5.
        adapter.addData(new ArrayList<>(Arrays.asList("c", "d", "e")));
        assertEquals(3, adapter.getItemCount());
        // A null list clears the adapter instead of failing.
        adapter.addData(null);
        assertEquals(0, adapter.getItemCount());
        adapter.addData(new ArrayList<>(Arrays.asList("c", "d", "e")));

        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        // Measuring and laying out at a fixed 480 by 800 px makes the RecyclerView create and bind
        // its child rows without a frame pass; without it, getChildAt would return null.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);

        // The child at index 1 is the second row of c, d, e, so it shows "d".
        View second = recyclerView.getChildAt(1);
        assertEquals("d", ((TextView) second.findViewById(R.id.theCardIdTextView)).getText().toString());
        List<Integer> taps = new ArrayList<>();
        // The listener is set after the rows were bound and is still called, so a click reaches
        // whichever listener is set at that moment.
        adapter.setOnRecyclerViewItemClickListener((view, position) -> taps.add(position));
        second.performClick();
        assertEquals(Arrays.asList(1), taps);
    }
}
