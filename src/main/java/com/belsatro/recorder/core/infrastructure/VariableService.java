/*
 * Maps each recorder variable to a VariableEntity from its name and default value, keeping the
 * input order, and returns an unmodifiable list.
 */
package com.belsatro.recorder.core.infrastructure;

import com.belsatro.recorder.core.domain.model.IVariable;
import com.kms.katalon.entity.variable.VariableEntity;

import java.util.List;

public class VariableService implements IVariableService {

    @Override
    public List<VariableEntity> parseToVariableEntities(List<IVariable> variables) {
        return variables.stream().map(v -> new VariableEntity(v.getName(), v.getDefaultValue())).toList();
    }
}
