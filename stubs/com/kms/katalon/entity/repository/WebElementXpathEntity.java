// Stand-in for the host IDE's test object xpath: a named xpath, selected when it is used to locate the object.
package com.kms.katalon.entity.repository;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class WebElementXpathEntity {
    private String name;

    private String value;

    private Boolean isSelected;

    private String matchCondition;
}
