/*
 * Click listener bound to a single row, which passes the list and that row's position to the map
 * fragment's onFilterSelected.
 */
package app.map;

import android.view.View;

import java.util.List;

public class ResultItemClickListener implements View.OnClickListener {
    public final MapFragment owner;
    public final List items;
    /**
     * Fixed when the listener is created, so each row needs its own listener instance.
     */
    public final int position;

    public ResultItemClickListener(MapFragment owner, List items, int position) {
        this.owner = owner;
        this.items = items;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        owner.onFilterSelected(items, position);
    }
}
