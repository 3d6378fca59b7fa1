package app.touch;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.history.adapters.HistoryAdapter;
import app.model.SpeedTestResultPresenter;

import meteor.test.and.grade.internet.connection.speed.interfaces.ResultCallbacks;

/**
 * Swiping a history row left or right takes it out of the list and tells the host activity, which
 * deletes the result and reloads the list.
 */
public class SwipeCallback extends ItemTouchHelper.SimpleCallback {
    public final HistoryAdapter adapter;
    public final Activity activity;

    public SwipeCallback(HistoryAdapter adapter, Activity activity) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
            @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        SpeedTestResultPresenter item = adapter.items.remove(position);
        item.handler.removeCallbacks(item.refresher);
        adapter.notifyItemRemoved(position);
        ((ResultCallbacks) activity).onResultDeleted(item.result);
    }
}
