/*
 * Mutable request to play steps; the no-arg constructor and the setters let it be filled in one
 * field at a time.
 */
package com.belsatro.recorder.core.domain.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PlayStepsRequest implements IPlayStepsRequest {
    private PlaybackOption playbackOption;

    private List<Integer> stepIndices;
}
