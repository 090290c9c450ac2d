package com.common.util;

import android.view.View;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.effects.BaseEffects;

public class DiolgAnimator {

    /**
     * Runs the effect's animation on view over duration ms.
     */
    public static void start(Effectstype type, int duration, View view) {
        BaseEffects animator = type.getAnimator();
        animator.setDuration(duration);
        animator.start(view);
    }
}
