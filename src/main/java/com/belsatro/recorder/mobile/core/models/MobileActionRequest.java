/*
 * A mutable action request whose accessors Lombok generates. The empty constructor leaves every
 * field null until a setter fills it.
 */
package com.belsatro.recorder.mobile.core.models;

import com.belsatro.recorder.core.domain.model.ICapturedObject;
import com.belsatro.recorder.core.domain.model.IStep;
import com.belsatro.recorder.mobile.core.enums.MobileAction;
import com.belsatro.recorder.mobile.core.interfaces.IMobileActionRequest;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The all-arguments constructor takes action, step, arguments and objects in field declaration
 * order, so reordering the fields changes its signature.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class MobileActionRequest implements IMobileActionRequest {

    private MobileAction action;

    private IStep step;

    private List<Object> arguments;

    private List<ICapturedObject> objects;
}
