/*
 * Pairs five priority names with integers, running from Highest at 0 to Lowest at 10.
 */
package com.htc.camera;

public enum BubbleToastPriority {
    Highest(0),
    High(3),
    Normal(5),
    Low(7),
    Lowest(10);

    public final int priorityValue;

    private BubbleToastPriority(int priorityValue) {
        this.priorityValue = priorityValue;
    }
}
