/*
 * Keeps, per thread, a doubly linked list of running animations built from each Animation's
 * nextAnimation and prevAnimation fields. register pushes an animation onto the head, unregister
 * splices it out, and updateAnimations walks the list once per call, advancing every animation
 * with one shared clock reading. Since the manager lives in a ThreadLocal, an animation is only
 * ticked on the thread that registered it.
 */
package com.htc.camera.gl.animation;

import android.os.SystemClock;

public final class AnimationManager {
    /**
     * Created lazily by the first register call on a thread; updateAnimations returns at once on a
     * thread that has none.
     */
    private static final ThreadLocal<AnimationManager> m_AnimationManager = new ThreadLocal<AnimationManager>();

    private Animation m_FirstActiveAnimation;

    private AnimationManager() {
    }

    static void register(Animation animation) {
        AnimationManager am = m_AnimationManager.get();
        if (am == null) {
            am = new AnimationManager();
            m_AnimationManager.set(am);
        }

        // New animations go to the head: registering A then B gives the list B ⇄ A.
        if (am.m_FirstActiveAnimation != null) {
            animation.nextAnimation = am.m_FirstActiveAnimation;
            am.m_FirstActiveAnimation.prevAnimation = animation;
        }

        am.m_FirstActiveAnimation = animation;
    }

    static void unregister(Animation animation) {
        final AnimationManager am = m_AnimationManager.get();
        // An animation that is neither the head nor linked to a neighbour counts as not
        // registered, so a repeated call does nothing.
        if (am == null || (am.m_FirstActiveAnimation != animation && animation.nextAnimation == null && animation.prevAnimation == null))
            return;

        if (am.m_FirstActiveAnimation == animation) {
            am.m_FirstActiveAnimation.prevAnimation = null;
            // Removing the head promotes its successor, whose back link is then cleared.
            am.m_FirstActiveAnimation = animation.nextAnimation;
            if (am.m_FirstActiveAnimation != null)
                am.m_FirstActiveAnimation.prevAnimation = null;
            animation.nextAnimation = null;
        }
        else {
            // For a middle or tail entry the neighbours are joined: removing B from C ⇄ B ⇄ A
            // leaves C ⇄ A.
            final Animation prev = animation.prevAnimation;
            if (prev != null) {
                prev.nextAnimation = animation.nextAnimation;
                animation.prevAnimation = null;
            }

            if (animation.nextAnimation != null) {
                animation.nextAnimation.prevAnimation = prev;
                animation.nextAnimation = null;
            }
        }
    }

    public static void updateAnimations() {
        final AnimationManager am = m_AnimationManager.get();
        if (am == null || am.m_FirstActiveAnimation == null)
            return;

        final long currentTimeInMs = SystemClock.elapsedRealtime();
        Animation animation = am.m_FirstActiveAnimation;
        Animation next;
        while (animation != null) {
            // the next one is taken first since update() may unregister the current animation
            next = animation.nextAnimation;
            animation.update(currentTimeInMs);
            animation = next;
        }
    }
}
