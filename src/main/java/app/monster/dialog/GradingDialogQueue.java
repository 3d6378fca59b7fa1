package app.monster.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import app.animation.PositionAnimator;
import app.animation.ViewResizeAnimator;
import app.callbacks.MonsterDialogCallback;
import app.network.format.ActivityNavigator;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.interfaces.MainActivityCallbacks;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

/**
 * The mascot of a screen and its queue of dialog steps. attachTo puts the mascot (with its close
 * icon and shadow) in the bottom corner of the container; once laid out the queue is ready and
 * the pending step shows. MonsterDialogs use it as their host: they take the mascot into the
 * dialog and give it back when they close.
 */
public class GradingDialogQueue {

    /** Every attached queue, so the settings switch can show or hide all mascots. */
    public static final Set<GradingDialogQueue> attached = Collections.newSetFromMap(new WeakHashMap<GradingDialogQueue, Boolean>());

    public boolean enabled;
    public ViewGroup container;
    public ImageView monsterView;
    public ImageView iconView;
    public View overlayView;
    public TextView messageView;
    /** True while a dialog holds the mascot. */
    public boolean dialogActive;
    public float hiddenY;
    public float homeX;
    public float homeY;
    public int monsterSize;
    public PositionAnimator positionAnimator;
    public ViewResizeAnimator monsterAnimator;

    /** The step to show once the queue is ready; it stays until cancelled. */
    public MonsterDialogCallback pendingStep;
    /** Laid out and able to show dialogs. */
    public boolean ready;
    public Activity hostActivity;
    public MainActivityCallbacks callbacks;

    public void attachTo(ViewGroup container) {
        this.container = container;
        Context context = container.getContext();
        enabled = PreferencesManager.getInstance().isMonsterEnabled();
        if (context instanceof MainActivityCallbacks) {
            callbacks = (MainActivityCallbacks) context;
        }
        positionAnimator = new PositionAnimator(context);
        monsterAnimator = new ViewResizeAnimator(context);
        monsterSize = ActivityNavigator.dpToPx(context, 56);
        int iconSize = ActivityNavigator.dpToPx(context, 20);

        overlayView = new View(context);
        overlayView.setLayoutParams(new ViewGroup.LayoutParams(monsterSize, monsterSize / 4));
        overlayView.setBackgroundResource(R.drawable.label_shadow);

        monsterView = new ImageView(context);
        monsterView.setLayoutParams(new ViewGroup.LayoutParams(monsterSize, monsterSize));
        monsterView.setImageResource(R.drawable.monster_placeholder);
        monsterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivityCallbacks target = target();
                if (target != null && !dialogActive) {
                    target.onMonsterClicked();
                }
            }
        });

        iconView = new ImageView(context);
        iconView.setLayoutParams(new ViewGroup.LayoutParams(iconSize, iconSize));
        iconView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivityCallbacks target = target();
                setMonsterVisible(false);
                if (target != null) {
                    target.onMonsterDismissed();
                }
            }
        });

        messageView = new TextView(context);
        messageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        messageView.setBackgroundColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        messageView.setVisibility(View.GONE);
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesManager.getInstance().markDialogSeen("pref_monster_dialog_run_speedtest");
                hide();
            }
        });

        if (enabled) {
            addViews();
        }
        attached.add(this);
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                GradingDialogQueue.this.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onLaidOut();
            }
        });
    }

    /** The screen told about the mascot: the callbacks set, else the resumed host activity. */
    public MainActivityCallbacks target() {
        if (callbacks != null) {
            return callbacks;
        }
        return hostActivity instanceof MainActivityCallbacks ? (MainActivityCallbacks) hostActivity : null;
    }

    public void addViews() {
        container.addView(overlayView);
        container.addView(monsterView);
        container.addView(iconView);
        container.addView(messageView);
    }

    public void onLaidOut() {
        int margin = ActivityNavigator.dpToPx(container.getContext(), 16);
        homeX = container.getWidth() - monsterSize - margin;
        homeY = container.getHeight() - monsterSize - margin;
        hiddenY = container.getHeight();
        placeHome();
        ready = true;
        MainActivityCallbacks target = target();
        if (target != null) {
            target.onPresenterReady();
        }
        showPendingDialog();
    }

    public void placeHome() {
        monsterView.setX(homeX);
        monsterView.setY(homeY);
        overlayView.setX(homeX);
        overlayView.setY(homeY + monsterSize);
        iconView.setX(homeX + monsterSize - iconView.getLayoutParams().width);
        iconView.setY(homeY - iconView.getLayoutParams().height / 2f);
    }

    public boolean isReady() {
        return ready;
    }

    public void setCallbacks(MainActivityCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public boolean hasPendingDialog() {
        return pendingStep != null;
    }

    public void showPendingDialog() {
        if (ready && pendingStep != null) {
            pendingStep.show();
        }
    }

    public void cancelCurrent() {
        pendingStep = null;
    }

    /** Drops the pending step and the tip (the tab changed). */
    public void dismissAll() {
        cancelCurrent();
        hide();
    }

    /** Shows the pending step, or else brings the mascot up to be tapped. */
    public void showNext() {
        if (hasPendingDialog()) {
            showPendingDialog();
        } else {
            requestShow();
        }
    }

    /** Slides the mascot up from below its place, so the user sees there is something to read. */
    public void requestShow() {
        if (!enabled || !ready || dialogActive) {
            return;
        }
        monsterView.setY(hiddenY);
        positionAnimator.animatePosition(monsterView, homeX, homeY, 0, 300);
    }

    public void refresh() {
        requestShow();
    }

    /** The run-test tip in a bubble over the mascot; tapping it hides it for good. */
    public void showRunSpeedtestTip() {
        if (!enabled || !ready || dialogActive) {
            return;
        }
        messageView.setText(R.string.monster_dialog_run_speedtest_message);
        messageView.setVisibility(View.VISIBLE);
        messageView.setX(Math.max(0, homeX - monsterSize * 2));
        messageView.setY(homeY - monsterSize);
    }

    public void hide() {
        if (messageView != null) {
            messageView.setVisibility(View.GONE);
        }
    }

    public void onDialogShown() {
        hide();
    }

    /** The dialog gave the mascot back: it returns to its size and place. */
    public void onDialogHidden() {
        dialogActive = false;
        monsterAnimator.animateSize(monsterView, monsterSize, 0, 100, null);
        positionAnimator.animatePosition(monsterView, homeX, homeY, 0, 200);
        positionAnimator.animatePosition(overlayView, homeX, homeY + monsterSize, 0, 200);
        positionAnimator.animatePosition(iconView, iconView.getX(), homeY - iconView.getLayoutParams().height / 2f, 0, 200);
    }

    public void setMonsterVisible(boolean visible) {
        if (visible == enabled || container == null) {
            return;
        }
        enabled = visible;
        if (visible) {
            addViews();
            placeHome();
        } else {
            container.removeView(overlayView);
            container.removeView(monsterView);
            container.removeView(iconView);
            container.removeView(messageView);
        }
    }

    public static void setMonsterVisibleEverywhere(boolean visible) {
        for (GradingDialogQueue queue : attached.toArray(new GradingDialogQueue[0])) {
            queue.setMonsterVisible(visible);
        }
    }
}
