// Stand-in for the host IDE's test case variable: a name and its default value as script text.
package com.kms.katalon.entity.variable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class VariableEntity {
    private String name;

    private String defaultValueString;
}
