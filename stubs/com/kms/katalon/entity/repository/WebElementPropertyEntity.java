// Stand-in for the host IDE's test object property: an attribute name and value, selected when it is used to locate the object.
package com.kms.katalon.entity.repository;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class WebElementPropertyEntity {
    private String name;

    private String value;

    private Boolean isSelected;
}
