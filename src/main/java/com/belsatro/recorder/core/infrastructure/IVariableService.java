/*
 * Declares one conversion, from a list of recorder variables into a list of the IDE's variable
 * entities.
 */
package com.belsatro.recorder.core.infrastructure;

import com.belsatro.recorder.core.domain.model.IVariable;
import com.kms.katalon.entity.variable.VariableEntity;

import java.util.List;

public interface IVariableService {
    List<VariableEntity> parseToVariableEntities(List<IVariable> variables);
}
