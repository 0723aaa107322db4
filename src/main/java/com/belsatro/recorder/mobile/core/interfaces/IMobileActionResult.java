package com.belsatro.recorder.mobile.core.interfaces;

import com.belsatro.recorder.core.domain.model.ICapturedObject;
import com.belsatro.recorder.core.domain.model.IStep;

import java.util.List;

/**
 * The outcome of one performed action: the recorded step, its captured objects and a value.
 */
public interface IMobileActionResult {

    IStep getStep();

    List<ICapturedObject> getCapturedObjects();

    /**
     * What the keyword returned, or null for keywords without a result.
     */
    Object getValue();
}
