/*
 * Whether playback runs all steps, runs from one step onward, or runs selected steps.
 */
package com.belsatro.recorder.core.domain.model;

public enum PlaybackOption {
    RUN_ALL_STEPS,
    RUN_FROM_STEP,
    RUN_SELECTED_STEPS
}
