// Stand-in for the host IDE's runtime test object: an id with its properties and xpaths.
package com.kms.katalon.core.testobject;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class TestObject {
    private String objectId;
    private List<TestObjectProperty> properties = new ArrayList<>();
    private List<TestObjectXpath> xpaths = new ArrayList<>();

    public TestObject(String objectId) {
        this.objectId = objectId;
    }
}
