package com.tormeno.circolaripersomil.function;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

public class animation {

    /**
     * Fades from transparent to opaque over 150 ms and back, repeating forever, so the layout
     * keeps blinking until its animation is cleared.
     */
    public static void blinkRelativeLayout(RelativeLayout myRelativeLayout) {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(150); //You can manage the time of the blink with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        myRelativeLayout.startAnimation(anim);
    }

}
