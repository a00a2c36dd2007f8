/*
 * Adds a call to action to the third sample page: getView shows and wires the button, onShown
 * starts a pulse and sets blockTouch so the pager holds still, and onScroll or a further onShown
 * cancels it. Each getView replaces the button field, so onShown animates the latest view.
 */
package app.model;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import hd.background.wallpaper.theme.R;

/**
 * The "Recommended" onboarding page over the third sample wallpaper. Its button sets that sample
 * as our wallpaper. onShown pulses the button a few times as a hint; while the hint plays
 * blockTouch is true (the pager ignores swipes), and a page scroll ends it.
 */
public class RecommendPageSource extends SamplePageSource {

    private static final int SAMPLE_INDEX = 2;
    private static final long PULSE_MS = 600;
    private static final int PULSES = 3;

    private static RecommendPageSource instance;

    public static RecommendPageSource getInstance() {
        if (instance == null) {
            instance = new RecommendPageSource();
        }
        return instance;
    }

    private RecommendPageSource() {
    }

    public boolean blockTouch;

    private View button;
    private ValueAnimator hint;

    @Override
    protected int getSampleIndex() {
        return SAMPLE_INDEX;
    }

    @Override
    protected int getTitleRes() {
        return R.string.screens_page_recommend;
    }

    @Override
    public View getView() {
        // The page view must contain screens_page_button, which is made visible only on this page.
        View view = super.getView();
        button = view.findViewById(R.id.screens_page_button);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sample bitmap is stored first; if our wallpaper is already active nothing
                // else happens, otherwise the system preview opens.
                BitmapHolder.bitmap = WallpaperCache.getInstance().getSampleBitmap(SAMPLE_INDEX);
                if (!NetworkChecker.isOurWallpaper()) {
                    NetworkChecker.requestWallpaper();
                }
            }
        });
        return view;
    }

    public void onShown() {
        // Before getView there is no button, so nothing plays and blockTouch keeps its value.
        if (button == null) {
            return;
        }
        // endHint clears blockTouch and cancels any earlier pulse, which also fires that pulse's
        // end listener; blockTouch must therefore be set true only after this call.
        endHint();
        // Captured so the end listener resets the button this run scaled, even if getView later
        // swaps the field.
        final View target = button;
        hint = ValueAnimator.ofFloat(1f, 1.15f, 1f);
        hint.setDuration(PULSE_MS);
        // A repeat count of 2 gives three runs of 600 ms, 1800 ms in all, each growing to 1.15 and
        // back.
        hint.setRepeatCount(PULSES - 1);
        hint.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (Float) animation.getAnimatedValue();
                target.setScaleX(scale);
                target.setScaleY(scale);
            }
        });
        hint.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                target.setScaleX(1f);
                target.setScaleY(1f);
                blockTouch = false;
            }
        });
        blockTouch = true;
        hint.start();
    }

    public void onScroll() {
        endHint();
    }

    private void endHint() {
        if (hint != null && hint.isRunning()) {
            hint.cancel();
        }
        blockTouch = false;
    }
}
