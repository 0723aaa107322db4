/*
 * Which recorded steps to play: a playback option and the step indices.
 */
package com.belsatro.recorder.core.domain.model;

import java.util.List;

public interface IPlayStepsRequest {
    PlaybackOption getPlaybackOption();

    List<Integer> getStepIndices();
}
