// Stand-in for the host IDE's test object xpath: a named xpath with its match condition.
package com.kms.katalon.core.testobject;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TestObjectXpath {
    private String name;
    private ConditionType condition;
    private String value;
    private boolean active;
}
