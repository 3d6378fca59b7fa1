/*
 * Holds the views and text of one monster dialog drawn inside a GradingDialogQueue's container,
 * and tracks whether it is shown (state 0) or hidden (state 4). The show methods set the title and
 * message, plus an anchor in showForView or extension views in showWithExtension. They then call
 * display(), which clears old views, adds the backdrop, dialog and monster view, and leaves
 * positioning to DialogLayoutListener after the next layout. A button click runs the caller's
 * listener and then, unless suppressClick is set, hides the dialog, puts the host's overlay,
 * monster and icon views back and notifies the host. Views are built only when the host is enabled
 * and has a container.
 */
package app.monster.dialog;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

import app.sdk.helpers.AppContextHolder;

import app.animation.PositionAnimator;
import app.network.format.ActivityNavigator;

public class MonsterDialog {
    public GradingDialogQueue host;

    // The dialog is placed above an anchor view
    // If there is no anchor view, the dialog is centered vertically
    // 0 while shown, 4 while hidden
    public int state = 4;

    /**
     * This stays null, like every view field, when the constructor returns early. The null checks
     * on triangleView and dialogLayout rely on that.
     */
    public RelativeLayout dialogLayout;
    public LinearLayout extensionLayout;
    public TextView titleView;
    public TextView messageView;

    public View triangleView;
    public ImageView monsterImage;
    public Button primaryButton;
    public Button secondaryButton;

    public View anchorView; // reference view for highlight

    public RelativeLayout backdrop;
    /**
     * DialogLayoutListener creates a new highlight view for each anchored display, and detachViews
     * removes it again.
     */
    public View highlightView;
    /**
     * display() accepts an empty message only while this list holds at least one view.
     */
    public ArrayList<View> extensionViews = new ArrayList<>();

    public PositionAnimator animator;

    public String title = "";
    public String message = "";

    /**
     * The same color is used for the outer glow and for the unanchored backdrop.
     */
    public static final int overlayColor = Color.parseColor("#BF56688A");
    /**
     * A click listener can set this to true to keep the dialog open for that one click. The button
     * handler resets it straight away.
     */
    public boolean suppressClick = false;

    public MonsterDialog(GradingDialogQueue host) {
        this.host = host;
        // Both early returns leave all views null, so the show methods must guard before touching
        // them.
        if (!host.enabled ) {
            return;
        }
        
        if (host.container == null) {
            return;
        }

        // Setup dialog UI
        dialogLayout = (RelativeLayout) LayoutInflater.from(Application.getAppContext()).inflate(R.layout.monster_dialog_simple, null);
        monsterImage = dialogLayout.findViewById(R.id.ivMonster);
        titleView = dialogLayout.findViewById(R.id.tvTitle);
        messageView = dialogLayout.findViewById(R.id.tvMessage);
        triangleView = dialogLayout.findViewById(R.id.bottomTriangle);
        // The arrow stays hidden until showForView sets an anchor.
        triangleView.setVisibility(View.GONE);
        primaryButton = dialogLayout.findViewById(R.id.btPrimary);
        secondaryButton = dialogLayout.findViewById(R.id.btSecondary);
        primaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);

        // Add margins
        int padding = ActivityNavigator.dpToPx(Application.getAppContext(), 8);
        // Adds 8dp of horizontal padding on both sides and none vertically.
        AppContextHolder.setPaddingRelativeCompat(dialogLayout, padding, 0, padding, 0);

        // Setup backdrop. this dims the entire screen and defocus the background
        backdrop = new RelativeLayout(Application.getAppContext());
        RelativeLayout.LayoutParams backdropParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        backdrop.setLayoutParams(backdropParams);
        backdrop.setClickable(true);
        backdrop.setBackgroundColor(ContextCompat.getColor(Application.getAppContext(), R.color.monster_obfuscate_view_color));
        backdrop.setClickable(true);
        // The empty listener swallows taps on the dimmed area so the views underneath never
        // receive them. Tapping outside does not dismiss the dialog.
        backdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consume click
            }
        });

        animator = new PositionAnimator(Application.getAppContext());
    }

    public boolean isShowing() {
        return state == 0;
    }

    /**
     * Skips null views and views with no parent, so detachViews works even when some views were
     * never attached.
     */
    public final void removeFromParent(View v) {
        if (v != null ) {
            ViewGroup viewParent = (ViewGroup) v.getParent();
            if (viewParent != null) {
                viewParent.removeView(v);
            }
        }
    }

    /**
     * Also removes the host's monster, icon and overlay views. display() re-adds only the monster,
     * and the hide path re-adds all three.
     */
    public final void detachViews() {
        // Remove existing views from container
        removeFromParent(backdrop);
        removeFromParent(dialogLayout);
        removeFromParent(host.monsterView);
        removeFromParent(host.iconView);
        removeFromParent(host.overlayView);
        removeFromParent(highlightView);
    }

    public final void clearExtensions() {
        // clear extensions
        if (extensionViews != null &&
            extensionLayout != null &&
            !extensionViews.isEmpty()) {
            // Each extension is taken out of the layout before the list is cleared, so the next
            // dialog starts with no leftover views.
            for (View extension : extensionViews) {
                extensionLayout.removeView(extension);
            }
            extensionViews.clear();
        }
    }

    public final void setupButton(final Button button, String text, final View.OnClickListener clickListener) {
        // Only a non-empty text makes the button visible and installs the wrapping listener.
        if (text != null && !text.isEmpty()) {
            if (button == null) return;

            button.setVisibility(View.VISIBLE);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The caller's listener runs first, so it can set suppressClick before the
                    // hide decision is made.
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    }
                    if (suppressClick) {
                        suppressClick = false;
                    } else {
                        // The state check stops a second click from hiding the dialog and
                        // re-adding the host views twice.
                        if (host.enabled && state != 4) {
                            state = 4;
                            title = "";
                            message = "";
                            primaryButton.setVisibility(View.GONE);
                            primaryButton.setOnClickListener(null);
                            secondaryButton.setVisibility(View.GONE);
                            secondaryButton.setOnClickListener(null);
                            detachViews();
                            if (anchorView != null) {
                                anchorView = null;
                                triangleView.setVisibility(View.GONE);
                            }

                            // Views added later draw on top, so this order leaves the icon above
                            // the monster, and the monster above the overlay.
                            host.container.addView(host.overlayView);
                            host.container.addView(host.monsterView);
                            host.container.addView(host.iconView);

                            host.onDialogHidden();
                        }
                    }
                }
            });
        }
    }

    public void setPrimaryButton(String text, final View.OnClickListener clickListener) {
        if (!host.enabled) {
            return;
        }

        if (primaryButton != null) {
            // Resets the look and enabled state of the primary button before each reuse.
            primaryButton.setBackgroundResource(R.drawable.button_light_blue_border_transparent_selector);
            primaryButton.setEnabled(true);
        }
        setupButton(primaryButton, text, clickListener);
        setupButton(secondaryButton, "", null); // Clear secondary
    }

    public void setSecondaryButton(String text, final View.OnClickListener clickListener) {
        if (!host.enabled ) {
            return;
        }

        setupButton(secondaryButton, text, clickListener);
    }

    /**
     * force skips only the monster-enabled preference. The host still has to be enabled, and the
     * view still needs a DialogText tag.
     */
    public void showForView(final View view, boolean force) {
        if (!host.enabled) {
            return;
        }

        if (view == null) return;

        if (!PreferencesManager.getInstance().isMonsterEnabled() && !force) {
            return;
        }

        // Views are not created when the host is disabled or has no container
        if (triangleView == null) return;

        // Clear all the extensions
        clearExtensions();

        Object tag = view.getTag();
        // A missing tag, or a tag of another type, leaves the dialog unchanged.
        if (tag != null) {
            if (tag instanceof DialogText) {

                triangleView.setVisibility(View.VISIBLE);
                anchorView = view;

                DialogText text = (DialogText)tag;
                title = text.title;
                message = text.message;
                
                display();
            }
        }
    }

    /**
     * Unlike showForView, this has no force option and does not change anchorView.
     */
    public void showText(final String title, final String message) {
        if (!host.enabled ) {
            return;
        }

        if (!PreferencesManager.getInstance().isMonsterEnabled()) {
            return;
        }

        clearExtensions();

        this.title = title;
        this.message = message;

        display();
    }

    public void showWithExtension(final String title, final String message, final View extension) {
        if (!host.enabled || !PreferencesManager.getInstance().isMonsterEnabled()) {
            return;
        }

        // Views are not created when the host is disabled or has no container
        if (dialogLayout == null) return;

        this.title = title;
        this.message = message;

        clearExtensions();
        extensionLayout = dialogLayout.findViewById(R.id.layoutExtension);
        // The single extension goes through a one-element array. A null extension is skipped, so
        // with an empty message display() then returns without showing anything.
        View extensions[] = {extension};
        for (int i = 0; i < extensions.length; i ++) {
            if (extensions[i] != null) {
                extensionViews.add(extensions[i]);
                extensionLayout.addView(extensions[i]);
            }
        }

        display();
    }

    /**
     * Example: title "Hi" with message "" shows only when an extension is present. An empty title
     * never shows anything. When the message is empty, the message view is hidden.
     */
    public final void display() {
        // No valid data
        if (host.container == null ||
            host.container.getContext() == null ||
            title == null ||
            title.isEmpty() ||
            message == null ||
            ((message.isEmpty() && extensionViews.isEmpty()))) {
            return;
        }

        // Hide or show message
        messageView.setVisibility(message.isEmpty() ? View.GONE : View.VISIBLE);

        // State is set and the host notified before the views are swapped.
        state = 0;
        host.onDialogShown();

        // Remove existing views from container
        detachViews();

        titleView.setText(title);
        messageView.setText(message);

        // Add backdrop
        host.container.addView(backdrop);

        // Add dialog
        host.container.addView(dialogLayout);

        // Add monster image
        host.container.addView(host.monsterView);

        // Position the dialog once the layout is done
        host.container.getViewTreeObserver().addOnGlobalLayoutListener(new DialogLayoutListener(this));
    }
}
