/*
 * Alert dialog that shows an optional title over a row of spots moving across a progress area.
 * onCreate inflates the layout, applies any title and adds one Spot view per count taken from
 * ProgressLayout. onStart then builds one staggered animator per spot and starts them as a set,
 * and onStop stops that set. setMessage stores the text and shows it at once only after the spots
 * exist.
 */
package org.bramerel.card_maker.spotsdialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import org.bramerel.frames.R;

public class SpotsDialog extends AlertDialog {

    private SpotsAnimatorSet animatorSet;

    private CharSequence title;

    private Spot[] spots;
    private int spotCount;

  public SpotsDialog(Context context, int themeResId) {
        super(context, themeResId);
	  }

    /**
     * Each spot animates xFactor from 0 to 1 over 1500 ms and starts 150 ms after the previous
     * one; with 5 spots the delays are 0, 150, 300, 450 and 600 ms.
     */
    private Animator[] createAnimators(){
        Animator[] animators = new Animator[spotCount];
        for(int i=0;i<spots.length;i++){
            Animator animator = ObjectAnimator.ofFloat(spots[i],"xFactor",0.f,1.f);
            animator.setDuration(1500);
            animator.setInterpolator(new SpotInterpolator());
            animator.setStartDelay(i*150);
            animators[i] = animator;
        }
        return animators;
    }

    private void updateTitle(){
        if(title!=null && title.length()>0){
            ((TextView)findViewById(R.id.spots_title)).setText(title);
        }
    }

    private void initSpots(){
        ProgressLayout progressLayout = findViewById(R.id.spots_progress);
        spotCount = progressLayout.getSpotsCount();
        spots = new Spot[spotCount];

        int spotSize = getContext().getResources().getDimensionPixelSize(R.dimen.spot_size);
        int progressWidth = getContext().getResources().getDimensionPixelSize(R.dimen.progress_width);

        // This runs after setContentView in onCreate because it looks up the progress layout.
        // spotCount and spots are set together, so createAnimators can size its array from one and
        // loop over the other.
        for(int i=0;i<spots.length;i++){
            Spot spot = new Spot(getContext());
            spot.setBackgroundResource(R.drawable.dmax_spots_spot);
            spot.setTarget(progressWidth);
            spot.setXFactor(-1f);
            progressLayout.addView(spot, spotSize, spotSize);
            spots[i] = spot;
        }
    }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_spots_layout);
    setCanceledOnTouchOutside(false);
      updateTitle();
      initSpots();
  }

  @Override
  protected void onStart(){
    super.onStart();
    // A new set is built on every start, so a dialog shown again after onStop animates from the
    // beginning.
    animatorSet = new SpotsAnimatorSet(createAnimators());
    animatorSet.start();
  }

  @Override
  protected void onStop(){
    super.onStop();
    animatorSet.stop();
  }

  @Override
  public void setMessage(CharSequence message){
    title = message;
    // Before onCreate (no spots yet) there is no title view; onCreate shows the title then.
    if (spots != null) {
      updateTitle();
    }
  }
}
