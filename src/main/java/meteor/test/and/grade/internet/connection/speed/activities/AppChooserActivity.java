/*
 * Runs a screen where the user fills six fixed slots with apps, either by dragging them from a
 * scrollable grid or by moving them between slots. Each slot's touch listener follows the finger
 * on raw screen coordinates. It moves a shared floating copy (dragSlot) and records the target in
 * chosenApps, whose index is the slot index. The touch fields live on the activity, so every slot
 * reads and writes the same ones. Leaving through back or up calls saveAndFinish, which rewrites
 * the stored choices in the database and sets a result code. onResume and onPause attach and
 * detach this activity as the presenter's callbacks.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteStatement;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import app.animation.PositionAnimator;
import meteor.test.and.grade.internet.connection.speed.interfaces.MainActivityCallbacks;
import meteor.test.and.grade.internet.connection.speed.customviews.CustomScrollView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import app.monster.dialog.GradingDialogQueue;
import app.monster.dialog.MonsterDialog;
import app.model.AppChoice;
import app.model.AppChoiceLoader;
import app.performance.PerformanceConfig;
import app.database.AppChoiceDao_Impl;
import app.main.listeners.AppChooserDismissAnimationListener;
import app.main.listeners.AppChooserMonsterDialogShower;
import app.main.listeners.AppChooserMonsterDialogTask;
import app.main.listeners.AppChooserShowAnimationListener;
import app.main.listeners.AppListRefreshTask;
import app.main.listeners.BaseActivity;
import app.main.listeners.DragTouchListener;
import app.main.listeners.RequestMoreAppsClickListener;
import app.main.listeners.TestAppPerformanceClickListener;
import app.network.format.ActivityNavigator;
import app.network.format.ResourceLookup;

import app.sdk.helpers.AppContextHolder;

public class AppChooserActivity extends BaseActivity implements MainActivityCallbacks {
    /**
     * Replaced in onCreate by the repository's valid results, and later compared with selectedApps
     * to choose the result code.
     */
    public List<AppChoiceLoader> preselectedApps = new ArrayList<>();
    public List<AppChoiceLoader> installedApps;
    /**
     * Rebuilt from the slots on each save, so it only reflects slot contents at that moment.
     */
    public Set<AppChoiceLoader> selectedApps = new HashSet<>();
    public GridLayout appGrid;
    /**
     * Used for the grid's column count, the slot width in addChooseableApp and the row count in
     * onCreate.
     */
    private final int columnCount = 4;
    public Button testButton;
    /**
     * Raw screen coordinates, so they compare directly with getLocationOnScreen results in
     * isPointInView.
     */
    public long touchStartTime, touchDuration;
    public float touchDownX, touchDownY, touchX, touchY;
    /**
     * Screen position of the slot touched at ACTION_DOWN, used as the return target when a drag
     * from the grid is rejected.
     */
    public int[] slotLocation;
    public Handler handler = new Handler();
    /**
     * hoverIndex is the slot under the finger during a drag, or -1 for none; dropIndex is the slot
     * a drag from a chosen slot started in.
     */
    public int hoverIndex = -1;
    public int dropIndex = -1;
    public CustomScrollView scrollView;
    /**
     * moveLocked makes every drop fail, so the copy animates back. dragging turns true only after
     * a hold longer than 250 ms.
     */
    public boolean moveLocked = false, dragging = false;
    /**
     * Six entries in slot order, with null for an empty slot; saveAndFinish stores each non-null
     * entry with its index.
     */
    public AppChoiceLoader[] chosenApps;
    public AppSlot[] slots;
    /**
     * Floating copy that follows the finger during a drag; it is hidden and empty between drags.
     */
    public AppSlot dragSlot;
    public GradingDialogQueue chooserPresenter;
    public MonsterDialog chooserHelper;

    /**
     * Wraps one slot layout (name, logo and background) with the app it holds and its state; the
     * three constructors differ in where the layout comes from and which state they start in.
     */
    public class AppSlot {
        public final AppChooserActivity activity = AppChooserActivity.this;
        public AppChoiceLoader app;
        public SlotState state = SlotState.EMPTY;
        public TextView name;
        public ImageView appLogo;
        public ImageView appLogoBackground;
        public int padding = 0;
        public LinearLayout root;
        public LayoutInflater inflater;
        //TouchListener for the apps shown in the chooser.
        //The value of "moveLocked" determines whether a picked app can be moved to another slot after being picked
        public final View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Empty slots do not consume the touch, so no drag can start from them.
                if (state == SlotState.EMPTY)
                    return false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Returning false on ACTION_DOWN for a slot without an app tells Android
                        // not to send this listener the rest of the gesture.
                        if (app != null) {
                            dragging = false;
                            touchStartTime = System.currentTimeMillis();
                            touchDuration = 0;
                            touchDownX = event.getRawX();
                            touchDownY = event.getRawY();
                            slotLocation = ActivityNavigator.getLocationOnScreen(v);
                        } else {
                            return false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        View dragView = dragSlot.root;
                        if (dragView != null) {
                            touchX = event.getRawX();
                            touchY = event.getRawY();
                            touchDuration = System.currentTimeMillis() - touchStartTime;
                            // A drag starts only when the finger is still inside the touched slot
                            // and the hold has passed 250 ms; for example, down at 0 ms and a move
                            // at 300 ms inside the slot starts it.
                            if (!dragging && isPointInView(v, touchX, touchY) && touchDuration > 250) {
                                //start dragging:
                                hoverIndex = -1;
                                scrollView.setEnableScrolling(false);
                                dragging = true;
                                dragView.setVisibility(View.VISIBLE);
                                //bind it to the dragging app field and mark it as chosen
                                dragSlot.bindApp(app);
                                dragSlot.markChosen(app);
                                // The copy takes the source slot's size so it looks like the
                                // picked slot.
                                dragView.getLayoutParams().width = root.getWidth();
                                dragView.getLayoutParams().height = root.getHeight();
                                // A synthetic ACTION_DOWN goes to the copy, whose listener is set
                                // in onCreate. It is placed at the finger minus half the slot
                                // size: a finger at (500, 800) with a 200 by 240 slot gives (400,
                                // 680), so the copy centres on the finger.
                                MotionEvent swipeImitation = MotionEvent.obtain(0,
                                        0, MotionEvent.ACTION_DOWN,
                                        touchX - root.getWidth() / 2,
                                        touchY - root.getHeight() / 2, 0);
                                dragView.dispatchTouchEvent(swipeImitation);
                                // A grid item is made INVISIBLE, not GONE, so the grid keeps its
                                // space. A chosen slot instead records where the drag began and
                                // gives up its app.
                                if (state == SlotState.CHOOSEABLE) {
                                    root.setVisibility(View.INVISIBLE);
                                } else if (state == SlotState.CHOSEN) {
                                    for (int i = 0; i < slots.length; i++) {
                                        if (isPointInView(slots[i].root, touchX, touchY)) {
                                            dropIndex = i;
                                            break;
                                        }
                                    }
                                    // bindApp(null) switches the state to EMPTY. The state is then
                                    // set back to CHOSEN, so the next moves are not dropped by the
                                    // EMPTY check and the release takes the chosen-slot branch.
                                    app = null;
                                    bindApp(app);
                                    state = SlotState.CHOSEN;
                                    chosenApps[dropIndex] = null;
                                }
                            } else if (dragging) {
                                // Each move while dragging highlights the copy's name and sends
                                // another synthetic down, so the copy keeps following the finger.
                                dragSlot.name.setBackgroundResource(R.drawable.background_color_blue_border_transparent_with_shadow);
                                MotionEvent swipeImitation = MotionEvent.obtain(0,
                                        0, MotionEvent.ACTION_DOWN,
                                        touchX - root.getWidth() / 2,
                                        touchY - root.getHeight() / 2, 0);
                                dragView.dispatchTouchEvent(swipeImitation);
                                // hoverIndex ends up as the last slot containing the finger, and
                                // goes back to -1 once the finger leaves that slot.
                                for (int i = 0; i < slots.length; i++) {
                                    if (slots[i] != null && isPointInView(slots[i].root, touchX, touchY)) {
                                        hoverIndex = i;
                                    } else if (hoverIndex == i) {
                                        hoverIndex = -1;
                                    }
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture ends like a release over no slot, so the copy
                        // animates back and the drag state is reset.
                        hoverIndex = -1;
                    case MotionEvent.ACTION_UP:
                        dragView = dragSlot.root;
                        if (dragView != null) {
                            touchX = event.getRawX();
                            touchY = event.getRawY();
                            touchDuration = System.currentTimeMillis() - touchStartTime;
                            // A short tap counts as a click and changes nothing: the finger ends
                            // inside the slot, moved less than 100 px on each axis and lifted
                            // within 250 ms.
                            if (isPointInView(v, touchX, touchY) && Math.abs(touchX - touchDownX) < 100 && Math.abs(touchY - touchDownY) < 100 && touchDuration < 250) {
                                //onClick behavior: nothing happens
                            } else {
                                if (dragging){
                                    // A drop is accepted only over an empty slot while moves are
                                    // not locked.
                                    if (hoverIndex != -1 && chosenApps[hoverIndex] == null && !moveLocked) {
                                        //switch to chosen state
                                        chosenApps[hoverIndex] = dragSlot.app;
                                        slots[hoverIndex].bindApp(chosenApps[hoverIndex]);
                                        slots[hoverIndex].markChosen(dragSlot.app);
                                        dragView.setVisibility(View.GONE);
                                        dragSlot.bindApp(null);
                                        // An app dragged out of the grid leaves it for good, and
                                        // its now detached slot is marked CHOSEN.
                                        if (state == SlotState.CHOOSEABLE) {
                                            appGrid.removeView(root);
                                            state = SlotState.CHOSEN;
                                        } else if (state == SlotState.CHOSEN) {
                                            if (chosenApps[hoverIndex] != app && chosenApps[hoverIndex] == null) {
                                                //deselect previously chosen app
                                                app = null;
                                            }
                                        }
                                        // bindApp(null) above set the copy to EMPTY; this puts it
                                        // back to the CHOSEN state given in onCreate, so it stays
                                        // apart from the empty slots.
                                        dragSlot.markChosen(null);
                                    } else {
                                        //animate back
                                        PositionAnimator animator = new PositionAnimator(AppChooserActivity.this);
                                        if (state == SlotState.CHOSEN) {
                                            //move to the position after the last app in the grid
                                            int appCount = appGrid.getChildCount();
                                            // When the grid has no children, no return animation
                                            // is started.
                                            if (appCount > 0) {
                                                View lastApp = appGrid.getChildAt(appCount - 1);
                                                int[] lastAppLocation = ActivityNavigator.getLocationOnScreen(lastApp);
                                                ViewGroup.LayoutParams params = lastApp.getLayoutParams();
                                                dragView.getLayoutParams().width = params.width;
                                                dragView.getLayoutParams().height = params.height;
                                                // When the item count divides evenly by the column
                                                // count, the last item sits in the final column, so
                                                // the next spot starts the next row. With 8 items in
                                                // 4 columns, the target is 3 widths left and 1
                                                // height down. Otherwise it is 1 width right on the
                                                // same row, and 20 dp is subtracted from y in both
                                                // cases.
                                                boolean lastColumn = appCount % appGrid.getColumnCount() == 0;
                                                animator.animatePositionWithCallback(dragView, lastAppLocation[0] + (lastColumn ? -3 * params.width : params.width), lastAppLocation[1] + (lastColumn ? params.height : 0) - ActivityNavigator.dpToPx(AppChooserActivity.this, 20), 0, 100, new AppChooserDismissAnimationListener(AppSlot.this, dragView), new AccelerateInterpolator());
                                            }
                                        } else {
                                            animator.animatePositionWithCallback(dragView, slotLocation[0], slotLocation[1], 0, 100, new AppChooserShowAnimationListener(AppSlot.this, dragView), new AccelerateInterpolator());
                                        }
                                    }
                                }
                            }
                            //show the test button if at least one app is chosen
                            boolean someAppsChosen = false;
                            if (chosenApps != null) {
                                for (AppChoiceLoader chosenApp : chosenApps) {
                                    if (chosenApp != null) {
                                        someAppsChosen = true;
                                        break;
                                    }
                                }
                            }
                            if (someAppsChosen) {
                                testButton.setVisibility(View.VISIBLE);
                            } else {
                                testButton.setVisibility(View.GONE);
                            }
                            // The drag state is reset even after a click or a rejected drop, so
                            // the next gesture starts clean and scrolling works again.
                            dragSlot.name.setBackgroundResource(0);
                            scrollView.setEnableScrolling(true);
                            dragging = false;
                            hoverIndex = -1;
                            dropIndex = -1;
                        }
                        break;
                    default:
                        // Other actions are consumed without resetting the drag state.
                        return true;
                }
                return true;
            }
        };

        /**
         * Builds a grid item from a freshly inflated layout with no parent; its layout params are
         * set once addChooseableApp adds it to the grid.
         */
        public AppSlot(AppChoiceLoader app) {
            this.state = SlotState.CHOOSEABLE;
            this.app = app;
            inflater = LayoutInflater.from(AppChooserActivity.this);
            root = (LinearLayout) inflater.inflate(R.layout.activity_app_chooser_single_app, null);
            bindApp(app);
            attachTouchListener();
        }

        /**
         * Builds a preselected slot on an existing view in the layout, with its name hidden.
         */
        public AppSlot(AppChoiceLoader app, int id) {
            this.state = SlotState.CHOSEN;
            this.app = app;
            root = (LinearLayout) findViewById(id);
            bindApp(app);
            name.setVisibility(View.GONE);
            attachTouchListener();
        }

        /**
         * Builds an empty placeholder; bindApp is called with the still-null app, so it shows the
         * empty look.
         */
        public AppSlot(int id) {
            this.state = SlotState.EMPTY;
            root = (LinearLayout) findViewById(id);
            bindApp(app);
            attachTouchListener();
        }

        /**
         * Changes only the state and the app, not the views, so callers pair it with bindApp when
         * the display must change.
         */
        public final void markChosen(AppChoiceLoader app) {
            this.state = SlotState.CHOSEN;
            this.app = app;
        }

        /**
         * Looks up the child views again on each call. A null app switches the state to EMPTY and
         * shows an empty bordered circle with padding; a real app shows its name and icon with no
         * padding and leaves the state unchanged.
         */
        public final void bindApp(AppChoiceLoader app) {
            name = (TextView) root.findViewById(R.id.tvName);
            appLogo = (ImageView) root.findViewById(R.id.ivAppLogo);
            appLogoBackground = (ImageView) root.findViewById(R.id.ivAppLogoBackground);

            if (app == null) {
                state = SlotState.EMPTY;
                name.setVisibility(View.GONE);
                appLogo.setImageResource(0);
                appLogoBackground.setImageResource(R.drawable.circle_transparent_white_border);
                padding = ActivityNavigator.dpToPx(AppChooserActivity.this, 5);
            } else {
                name.setText(app.key.appName);
                // The icon is looked up as a drawable by the name the app supplies, not by a fixed
                // resource id.
                appLogo.setImageResource(ResourceLookup.getResourceId(app.key.getIconName(), Drawable.class, AppChooserActivity.this));
                appLogoBackground.setImageResource(R.drawable.button_app_not_chosen);
                padding = 0;
            }
            if (app!= null && !app.found ) {
                name.setText(app.key.appName);
            }
            AppContextHolder.setPaddingRelativeCompat(appLogoBackground, padding, padding, padding, padding);
        }

        public final void attachTouchListener() {
            root.setOnTouchListener(touchListener);
        }
    }

    /**
     * Posted work that asks the presenter to refresh; onStop removes any pending run from the
     * handler.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            chooserPresenter.refresh();
        }
    };

    /**
     * Static entry point for the listener classes, so they can trigger the same save as back and
     * up.
     */
    public static void requestSaveAndFinish(AppChooserActivity activity, boolean directAbort) {
        activity.saveAndFinish(directAbort);
    }

    //adds a chooseable app to the grid, sized to one column
    public static void addChooseableApp(AppChooserActivity activity, AppChoiceLoader app) {
        AppSlot slot = activity.new AppSlot(app);
        activity.appGrid.addView(slot.root);
        GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) slot.root.getLayoutParams();
        // Width is the grid width split over 4 columns: a 1080 px grid gives 270 px. The height is
        // that width plus dpToPx(15), so before the grid is laid out its width is 0.
        int width = layoutParams.width = activity.appGrid.getWidth() / activity.columnCount;
        layoutParams.height = ActivityNavigator.dpToPx(activity, 15) + width;
        layoutParams.topMargin = ActivityNavigator.dpToPx(activity, 15);
        slot.root.setLayoutParams(layoutParams);
        slot.root.invalidate();
    }

    /**
     * Both the up action and the back key save the current choices before leaving.
     */
    @Override
    public boolean onSupportNavigateUp() {
        saveAndFinish(false);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                saveAndFinish(false);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * CHOOSEABLE means in the grid, CHOSEN means in one of the six slots or the drag copy, and
     * EMPTY means a placeholder that ignores touches.
     */
    public enum SlotState {
        CHOOSEABLE,
        CHOSEN,
        EMPTY
    }

    /**
     * Bounds are inclusive and in screen coordinates: a 50 by 50 view at (100, 200) contains (150,
     * 250) but not (151, 250).
     */
    public final boolean isPointInView(View v, float touchX, float touchY) {
        int[] viewLocation = ActivityNavigator.getLocationOnScreen(v);
        if (touchX >= viewLocation[0] && touchX <= viewLocation[0] + v.getWidth()) {
            if (touchY >= viewLocation[1] && touchY <= viewLocation[1] + v.getHeight()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds selectedApps from the slot views. It then replaces every stored choice with the
     * current chosenApps entries and finishes with a result code.
     */
    public final void saveAndFinish(boolean directAbort) {
        Intent result = new Intent();

        //save changes in database
        selectedApps.clear();
        for (AppSlot slot : slots) {
            if (slot != null && slot.app != null) {
                selectedApps.add(slot.app);
            }
        }
        if (chosenApps != null) {
            // The delete runs in its own transaction, and the statement is released in finally so
            // it is returned even when the delete throws.
            AppChoiceDao_Impl dao = (AppChoiceDao_Impl) SpeedTestDatabase.getInstance(this).speedTestDao();
            //remove all stored choices
            dao.database.assertNotSuspendingTransaction();
            SupportSQLiteStatement statement = dao.deleteAllStatement.acquire();
            dao.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                dao.database.setTransactionSuccessful();
            } finally {
                dao.database.endTransaction();
                dao.deleteAllStatement.release(statement);
            }
            //store each chosen app with its slot index
            for (int i = 0; i < chosenApps.length; i++) {
                if (chosenApps[i] != null) {
                    AppChoice choice = new AppChoice(chosenApps[i].key.appName, i);
                    dao.database.assertNotSuspendingTransaction();
                    dao.database.beginTransaction();
                    try {
                        dao.insertAdapter.insert(choice);
                        dao.database.setTransactionSuccessful();
                    } finally {
                        dao.database.endTransaction();
                    }
                }
            }
        }
        //end save changes in database

        if (directAbort) {
            this.setResult(2, result);
        } else if (preselectedApps.containsAll(selectedApps)) {
            this.setResult(0, result);
        } else {
            this.setResult(1, result);
        }

        this.finish();
    }

    /**
     * Fills the slots first, then sets up the grid, the hidden drag copy, the buttons and the
     * presenter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_chooser);
        ViewGroup chooserRootLayout = (ViewGroup) findViewById(R.id.activity_app_chooser);
        PerformanceConfig appRepository = Application.getTestService();
        installedApps = appRepository.buildResults();
        preselectedApps = appRepository.getValidResults();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException exception) {
            AppContextHolder.printException("AppChooserActivity", exception);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.app_chooser_title);

        //init chosen and chooser apps
        chosenApps = new AppChoiceLoader[6];
        slots = new AppSlot[chosenApps.length];
        int slotIndex = 0;
        // This local list hides the chosenApps field, so the field is reached through
        // this.chosenApps below.
        List<AppChoiceLoader> chosenApps = new ArrayList<>(preselectedApps);
        int[] appEmptyViewIds = new int[]{R.id.appEmpty1, R.id.appEmpty2, R.id.appEmpty3, R.id.appEmpty4, R.id.appEmpty5, R.id.appEmpty6};
        // Preselected apps fill slots in list order, not by their position value, which is only
        // range-checked. Entries past six are ignored. A skipped entry still uses up a slot index,
        // leaving that slot null.
        for (AppChoiceLoader chosenApp : chosenApps) {
            if (chosenApp == null)
                continue;
            int appPos = chosenApp.position;
            if (appPos >= 0 && appPos < this.chosenApps.length && slotIndex >= 0 && slotIndex < this.chosenApps.length) {
                this.chosenApps[slotIndex] = chosenApp;
                slots[slotIndex] = new AppSlot(chosenApp, appEmptyViewIds[slotIndex]);
            }
            slotIndex++;
        }
        for (; slotIndex < slots.length; slotIndex++) {
            slots[slotIndex] = new AppSlot(appEmptyViewIds[slotIndex]);
        }

        scrollView = (CustomScrollView) findViewById(R.id.app_chooser_scrollview);
        appGrid = (GridLayout) findViewById(R.id.glApp_chooser);
        appGrid.setColumnCount(columnCount);
        // Integer division: 10 installed apps give (10 + 1) / 4 = 2 rows.
        int rowCount = (installedApps.size() + 1) / columnCount;
        appGrid.setRowCount(rowCount);
        // The refresh is queued on the grid instead of run directly, so it runs after onCreate
        // returns.
        appGrid.post(new AppListRefreshTask(this));
        AppSlot appNotFoundSlot = new AppSlot(R.id.tempViewAnimation);
        appNotFoundSlot.root.setVisibility(View.GONE);
        // The drag copy starts hidden in the CHOSEN state. Its constructor's slot listener is
        // replaced by DragTouchListener, which receives the synthetic downs sent during a drag.
        dragSlot = new AppSlot(R.id.tempView);
        dragSlot.state = SlotState.CHOSEN;
        dragSlot.root.setVisibility(View.GONE);

        dragSlot.root.setOnTouchListener(new DragTouchListener(this));
        hoverIndex = -1;

        ((Button) findViewById(R.id.btRequestMoreApps)).setOnClickListener(new RequestMoreAppsClickListener(this));
        testButton = (Button) findViewById(R.id.testPerformance);
        testButton.setOnClickListener(new TestAppPerformanceClickListener(this));

        // The presenter is attached to the screen's root layout; onResume and onPresenterReady
        // give it its steps.
        chooserPresenter = new GradingDialogQueue();
        chooserPresenter.attachTo(chooserRootLayout);
    }

    /**
     * Stores the step as pending and shows it at once only if the presenter is already ready;
     * onResume also writes pendingStep, so the later call wins.
     */
    @Override
    public void onPresenterReady() {
        AppChooserMonsterDialogShower shower = new AppChooserMonsterDialogShower(this);
        chooserPresenter.pendingStep = shower;
        if (chooserPresenter.ready) {
            shower.show();
        }
    }

    /**
     * Sets this activity as the presenter's callbacks again each time it resumes, to match onPause
     * clearing them.
     */
    @Override
    public void onResume() {
        super.onResume();
        chooserPresenter.callbacks = this;
        AppChooserMonsterDialogTask task = new AppChooserMonsterDialogTask(this);
        chooserPresenter.pendingStep = task;
        if (chooserPresenter.ready) {
            task.show();
        }
    }

    /**
     * Clears the callbacks both through the field and through setCallbacks, so the presenter does
     * not keep a reference to a paused activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (chooserPresenter != null) {
            chooserPresenter.callbacks = null;
            chooserPresenter.setCallbacks(null);
        }
    }

    /**
     * Drops any refresh still waiting in the handler and hides the presenter's message view if it
     * is showing.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (handler != null)
            handler.removeCallbacks(refreshTask);
        if (chooserPresenter != null) {
            TextView messageView = chooserPresenter.messageView;
            if (messageView != null && messageView.getVisibility() == View.VISIBLE) {
                chooserPresenter.hide();
            }
        }
    }
}
