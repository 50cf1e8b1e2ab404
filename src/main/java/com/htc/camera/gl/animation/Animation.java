package com.htc.camera.gl.animation;

import android.os.SystemClock;
import android.view.animation.Interpolator;

import com.htc.camera.ThreadDependencyObject;

/**
 * Describes an animation with duration.
 */
public abstract class Animation extends ThreadDependencyObject {
    Animation nextAnimation;
    Animation prevAnimation;

    private long m_StartTimeOffset;
    private long m_Duration;
    private Interpolator m_Interpolator;
    private AnimationCallback m_Callback;
    private long m_StartTime;
    private long m_ActualStartTime;
    private AnimationState m_State = AnimationState.PREPARING;

    protected Animation() {
    }

    public void cancel() {
        this.threadAccessCheck();
        // Cancelling an idle or completed animation does nothing and fires no callback.
        if (m_State == AnimationState.PREPARING)
            return;

        // State is reset before the callbacks run, so they may call start() again.
        m_State = AnimationState.PREPARING;
        AnimationManager.unregister(this);
        this.onCancelled();
        final AnimationCallback callback = m_Callback;
        if (callback != null) {
            callback.onCancelled(this);
        }
    }

    public AnimationState getState() {
        return m_State;
    }

    protected void onCancelled() {
        return;
    }

    protected void onStarted() {
        return;
    }

    /**
     * Sets the callback to the instance of animation.
     * @param callback
     * @return
     */
    public Animation setCallback(AnimationCallback callback){
        this.threadAccessCheck();
        m_Callback = callback;
        return this;
    }

    /**
     * Sets the duration to the instance of animation.
     * @param duration
     * @return
     */
    public Animation setDuration(long duration){
        this.throwIfNotPreparing();
        // Negative durations become 0, which completes the animation on its first update.
        m_Duration = Math.max(0, duration);
        return this;
    }

    public void start() {
        this.throwIfNotPreparing();
        // With no positive offset the animation starts at once; otherwise it waits in READY for
        // the manager.
        if (m_StartTimeOffset <= 0) {
            m_State = AnimationState.STARTED;

            this.onStarted();
            if (m_Callback != null) {
                m_Callback.onStarted(this);
            }

            // onStarted or the callback may have cancelled this animation; then it must not be
            // registered.
            if (m_State != AnimationState.STARTED) {
                return;
            }

            m_StartTime = SystemClock.elapsedRealtime();
            m_ActualStartTime = m_StartTime;

        } else {
            m_State = AnimationState.READY;
            m_StartTime = SystemClock.elapsedRealtime();
            // Progress is measured from the end of the delay, e.g. start 1000 and offset 200 give
            // progress 0 at 1200.
            m_ActualStartTime = m_StartTime + m_StartTimeOffset;
        }

        AnimationManager.register(this);
    }

    protected void throwIfNotPreparing() {
        this.threadAccessCheck();

        if (m_State != AnimationState.PREPARING) {
            throw new RuntimeException("Animation state is " + m_State);
        }
    }

    /**
     * Advances the animation to the given time.
     * @param currentTimeInMs Current time in MS.
     */
    final AnimationState update(long currentTimeInMs) {
        switch (m_State) {
            case PREPARING:
                return AnimationState.PREPARING;

            case READY:
                // The offset is measured from the start() call, not from the previous update.
                if (currentTimeInMs - m_StartTime >= m_StartTimeOffset) {
                    m_State = AnimationState.STARTED;

                    this.onStarted();
                    if (m_Callback != null) {
                        m_Callback.onStarted(this);
                    }

                    if (m_State != AnimationState.STARTED) {
                        return m_State;
                    }

                    // Falls through to compute the first progress in the same update that started
                    // it.
                    break;
                } else {
                    return m_State;
                }

            case STARTED:
                break;

            default:
                return m_State;
        }

        final long elapsed = currentTimeInMs - m_ActualStartTime;
        // A zero duration gives progress 1 at once. With 250 of 500 ms elapsed progress is 0.5.
        float progress = (m_Duration > 0 ? Math.min(1.0f, ((float) elapsed) / m_Duration) : 1.0f);
        final Interpolator interpolator = m_Interpolator;
        if (interpolator != null) {
            progress = interpolator.getInterpolation(progress);
        }

        this.onUpdate(m_Duration, elapsed, progress);
        // The state check skips completion if onUpdate cancelled or restarted the animation.
        if (elapsed >= m_Duration && m_State == AnimationState.STARTED) {
            m_State = AnimationState.PREPARING;
            AnimationManager.unregister(this);
            if (m_Callback != null) {
                m_Callback.onCompleted(this);
            }
        }

        return m_State;
    }

    /**
     * Update the effect of the animation.
     * Wont be called before started.
     * @param duration Total duration in MS.
     * @param elapsed Elapsed duration since started in MS.
     * @param progress The progress ratio between 0.0 and 1.0, according to the elapsed time.
     */
    protected abstract void onUpdate(long duration, long elapsed, float progress);
}
