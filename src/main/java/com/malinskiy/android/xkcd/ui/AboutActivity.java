/*
 * Runs a small game on the about screen. An icon jumps to a random spot in a frame, and each tap
 * moves it again, plays a bounce, steps its text colour through a palette and counts down in a
 * toast. From the fifth tap on, the count stays put and every tap shows the closing message. The
 * tap count survives activity recreation, while the colour animator is built lazily on the first
 * tap.
 */
package com.malinskiy.android.xkcd.ui;

import android.support.v7.app.ActionBarActivity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.malinskiy.android.xkcd.R;
import com.malinskiy.materialicons.widget.IconTextView;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.Random;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_about)
public class AboutActivity extends ActionBarActivity {
    @ViewById(R.id.frame)
    FrameLayout frame;

    @ViewById(R.id.android_icon)
    IconTextView androidIcon;

    /**
     * Taps counted so far, from 0 up to COUNTS_TO_NOT_BEING_A_DEVELOPER - 1 and never higher.
     */
    @InstanceState
    int shakedCount = 0;

    public static final int COUNTS_TO_NOT_BEING_A_DEVELOPER = 5;

    private ValueAnimator animator;
    /**
     * Colour resources indexed by the tap count. Index 0 is never an animation target because the
     * count is raised before it is used.
     */
    private int[] colors = new int[]{
            R.color.green_100,
            R.color.green_300,
            R.color.green_600,
            R.color.green_900,
            R.color.green_A700
    };
    private Random random = new Random();

    @AfterViews
    void setup() {
        // Placement waits for the first pre-draw, when the frame and icon have been measured,
        // since their sizes are zero before that.
        frame.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                randomlyPlaceAndroid();
                androidIcon.requestLayout();
                frame.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning false cancels this draw pass, so the frame is drawn again with the new
                // margins.
                return false;
            }
        });
    }

    @Click(R.id.android_icon)
    void shakeAndroid() {
        randomlyPlaceAndroid();
        androidIcon.requestLayout();

        // Read before cancelling, so a colour animation in progress restarts from the colour shown
        // now.
        int currentAndroidColor = androidIcon.getCurrentTextColor();
        YoYo.with(Techniques.Tada)
                .duration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .playOn(androidIcon);
        // Created once and retargeted on later taps. ArgbEvaluator blends each colour channel,
        // whereas plain int interpolation of packed ARGB values would pass through unrelated
        // colours.
        if (animator == null) {
            animator = ObjectAnimator.ofInt(androidIcon, "textColor", currentAndroidColor);
            animator.setEvaluator(new ArgbEvaluator());
        }

        // A count of 4 means the fifth or any later tap. For example, taps one to four raise the
        // count to 1, 2, 3 and 4, and the toasts show 4, 3, 2 and 1 remaining.
        if (shakedCount == COUNTS_TO_NOT_BEING_A_DEVELOPER - 1) {
            animator.cancel();

            int finalAndroidColor = getResources().getColor(colors[COUNTS_TO_NOT_BEING_A_DEVELOPER - 1]);

            // If the icon already shows the final colour, a detour through yellow keeps the tap
            // visibly animated.
            if (finalAndroidColor == currentAndroidColor) {
                animator.setIntValues(currentAndroidColor,
                        getResources().getColor(R.color.yellow_A200),
                        finalAndroidColor);
            } else {
                animator.setIntValues(currentAndroidColor, finalAndroidColor);
            }

            animator.start();

            Toast.makeText(this, R.string.congratulations_on_not_being_developer, Toast.LENGTH_SHORT).show();
        } else {
            shakedCount += 1;
            animator.cancel();
            animator.setIntValues(currentAndroidColor,
                    getResources().getColor(colors[shakedCount]));
            animator.start();

            int counts = COUNTS_TO_NOT_BEING_A_DEVELOPER - shakedCount;
            Toast.makeText(this,
                    getString(R.string.will_not_be_a_developer, counts),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Sets only the left and top margins, each chosen in [0, box - icon size), so the icon stays
     * inside the padded frame. For example, a 1000 px box and a 200 px icon give a left margin of
     * 0 to 799. Random.nextInt throws if the icon is not smaller than the box, and callers must
     * request a layout for the change to show.
     */
    void randomlyPlaceAndroid() {
        int width = androidIcon.getWidth();
        int height = androidIcon.getHeight();

        int boxWidth = frame.getMeasuredWidth() - frame.getPaddingLeft() - frame.getPaddingRight();
        int boxHeight = frame.getMeasuredHeight() - frame.getPaddingBottom() - frame.getPaddingTop();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) androidIcon.getLayoutParams();
        params.setMargins(
                random.nextInt(boxWidth - width),
                random.nextInt(boxHeight - height),
                0,
                0
        );
    }
}
