/*
 * Describes a mobile action to run for a recorded step, with its arguments and target objects. Of
 * its parts, only the object list can be replaced after the request is built.
 */
package com.belsatro.recorder.mobile.core.interfaces;

import com.belsatro.recorder.core.domain.model.ICapturedObject;
import com.belsatro.recorder.core.domain.model.IStep;
import com.belsatro.recorder.mobile.core.enums.MobileAction;

import java.util.List;

public interface IMobileActionRequest {

    MobileAction getAction();

    IStep getStep();

    List<Object> getArguments();

    List<ICapturedObject> getObjects();

    void setObjects(List<ICapturedObject> objects);
}
