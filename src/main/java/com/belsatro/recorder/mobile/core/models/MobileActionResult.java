/*
 * An action result whose final fields are set once through the Lombok constructor, in the order
 * step, captured objects, value. Only getters are generated.
 */
package com.belsatro.recorder.mobile.core.models;

import com.belsatro.recorder.core.domain.model.ICapturedObject;
import com.belsatro.recorder.core.domain.model.IStep;
import com.belsatro.recorder.mobile.core.interfaces.IMobileActionResult;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class MobileActionResult implements IMobileActionResult {

    private final IStep step;

    private final List<ICapturedObject> capturedObjects;

    private final Object value;
}
