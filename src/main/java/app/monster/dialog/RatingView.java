/*
 * Builds a five-star rating view from the monster_extension_rate layout. Every star starts with
 * the empty image and gets a StarClickListener holding its own value. The stored context, rating
 * and dialog are what the rate and not-now listeners read.
 */
package app.monster.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

public class RatingView {
    /**
     * Stays 0 until something sets it. The rate and not-now listeners report this value.
     */
    public int rating = 0;
    public MonsterDialog dialog;
    public Context context;

    public View rootView;
    public LinearLayout starsLayout;
    public ImageButton[] stars;

    public TextView gotoGooglePlayView;

    public RatingView(Context context, MonsterDialog dialog) {
        this.context = context;

        // Inflation uses the application context. The context passed in is kept for the store
        // intent and the toast.
        LayoutInflater inflater = (LayoutInflater) Application.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.monster_extension_rate, null);

        starsLayout = rootView.findViewById(R.id.layoutStars);

        stars = new ImageButton[5];
        stars[0] = rootView.findViewById(R.id.ratingStar1);
        stars[1] = rootView.findViewById(R.id.ratingStar2);
        stars[2] = rootView.findViewById(R.id.ratingStar3);
        stars[3] = rootView.findViewById(R.id.ratingStar4);
        stars[4] = rootView.findViewById(R.id.ratingStar5);

        for (int i = 0; i < stars.length; i++) {
            stars[i].setImageResource(R.drawable.star_empty);
            // i + 1 gives the stars values 1 to 5 rather than array indices 0 to 4.
            stars[i].setOnClickListener(new StarClickListener(this, i + 1));
        }

        gotoGooglePlayView = rootView.findViewById(R.id.tvGotoGooglePlay);

        this.dialog = dialog;
    }
}
