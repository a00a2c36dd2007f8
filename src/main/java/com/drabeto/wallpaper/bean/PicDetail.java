/*
 * Builds one full-image page view. getView inflates a layout, starts a frame-animation loading
 * indicator and loads the image with Picasso through a DetailTransformation, whose callback
 * reports a space value. When the load succeeds, the indicator stops and hides, and startAnimator
 * pans the image left by that many pixels over ten seconds through a translate matrix. The fields
 * hold the views from the latest getView call, so each instance serves one page; stopAnimator
 * cancels the pan.
 */
package com.drabeto.wallpaper.bean;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import hd.background.wallpaper.theme.R;

import app.model.AppContext;
import app.model.DetailTransformation;

public class PicDetail {
    private static final String TAG="PicDetail";
    private ImageView ivImage;
    private RelativeLayout rlLoading;
    private ImageView ivLoading;
    /**
     * Set once a pan has started, so later onSuccess calls skip startAnimator. stopAnimator leaves
     * it true.
     */
    private boolean animatorStarted;

    private AnimationDrawable animator;
    private ValueAnimator animatorLeftToRight;

    private Matrix matrix;
    /**
     * Horizontal distance to pan, written by the transformation callback. At 0 no pan runs.
     */
    private int space=0;
    private RelativeLayout rlPicRoot;
    private View rootView;

    /**
     * When isLocal is true, strUrl is treated as a file path and gets a file: prefix; otherwise it
     * is loaded as given. Returns the inflated root, tagged with its rlPicRoot child so callers
     * can reach it.
     */
    public View getView(String strUrl, boolean isLocal) {
        rootView = View.inflate(AppContext.getContext(), R.layout.dt, null);
        rlPicRoot = (RelativeLayout) rootView.findViewById(R.id.qe);
        rlLoading = (RelativeLayout) rootView.findViewById(R.id.d6);
        ivImage = (ImageView) rootView.findViewById(R.id.dh);
        ivLoading = (ImageView) rootView.findViewById(R.id.d7);

        ivLoading.setBackgroundResource(R.drawable.bk);
        // The drawable set on the line above is read back as an AnimationDrawable, which drives
        // the loading indicator.
        animator = (AnimationDrawable) ivLoading.getBackground();
        if(animator!=null&& !animator.isRunning()){
            animator.start();
        }
        if (isLocal) {
            Picasso.with(AppContext.getContext()).load("file:"+strUrl).transform(new DetailTransformation(new DetailTransformation.SpaceCallback(){
                @Override
                public void onSpace(int space) {
                    PicDetail.this.space=space;
                }
            })).into(ivImage, new Callback() {
                @Override
                public void onSuccess() {
                    if(animator!=null&&animator.isRunning()) {
                        animator.stop();
                    }
                    rlLoading.setVisibility(View.GONE);
                    if (!animatorStarted) {
                        startAnimator();
                    }
                }

                @Override
                public void onError() {
                }
            });
        }else{
            Picasso.with(AppContext.getContext()).load(strUrl).transform(new DetailTransformation(new DetailTransformation.SpaceCallback(){
                @Override
                public void onSpace(int space) {
                    PicDetail.this.space=space;
                }
            })).into(ivImage, new Callback() {
                @Override
                public void onSuccess() {
                    if(animator!=null&&animator.isRunning()) {
                        animator.stop();
                    }
                    rlLoading.setVisibility(View.GONE);
                    if (!animatorStarted) {
                        startAnimator();
                    }
                }

                @Override
                public void onError() {
                }
            });
        }

        // The view is returned at once while Picasso loads the image; the callbacks above update
        // it later.
        rootView.setTag(rlPicRoot);
        return rootView;
    }

    public void startAnimator() {
        // A running pan is cancelled first, so two animators never move the same matrix.
        if (animatorLeftToRight != null && animatorLeftToRight.isRunning()) {
            animatorLeftToRight.cancel();
        }
        // No pan while space is 0 or less, for example before the transformation has reported it.
        // animatorStarted then stays false, so a later onSuccess can retry.
        if(space<=0||ivImage==null) return;
        if (matrix == null) {
            matrix = new Matrix();
        }
        // Pans from 0 to -space over 10000 ms. With space 300, the offset runs from 0 to -300,
        // moving the image 300 pixels left.
        animatorLeftToRight = ValueAnimator
                .ofInt(0, -space)
                .setDuration(10000);
        animatorLeftToRight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int offset = (int) valueAnimator.getAnimatedValue();
                // setTranslate replaces the whole matrix on each frame, so the offset is absolute
                // and is not added to the previous one.
                matrix.setTranslate(offset, 0);
                ivImage.setImageMatrix(matrix);
            }
        });
        animatorStarted = true;
        animatorLeftToRight.start();
    }

    public void stopAnimator() {
        if (animatorLeftToRight != null && animatorLeftToRight.isRunning()) {
            animatorLeftToRight.cancel();
        }
    }
}
