package com.belsatro.recorder.mobile.core.models;

import com.belsatro.mobile.core.enums.MobileApplicationMode;
import com.belsatro.mobile.core.interfaces.IMobileProviderConfiguration;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The application settings every provider shares. In JSON each entry names its own class in a
 * "type" property, so a saved configuration reads back with the subclass it was saved as; an entry
 * without one reads as this base class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type",
        defaultImpl = MobileProviderConfiguration.class)
@JsonSubTypes({
    // These names are written into every saved entry. Renaming one changes how existing files read
    // back.
    @JsonSubTypes.Type(value = MobileProviderConfiguration.class, name = "mobile"),
    @JsonSubTypes.Type(value = RemoteProviderConfiguration.class, name = "remote"),
    @JsonSubTypes.Type(value = CustomProviderConfiguration.class, name = "custom"),
    @JsonSubTypes.Type(value = TestCloudProviderConfiguration.class, name = "testcloud")
})
@Getter
@Setter
@NoArgsConstructor
public class MobileProviderConfiguration implements IMobileProviderConfiguration {

    private MobileApplicationMode applicationMode;

    private String applicationPath;

    private String applicationId;

    // A plain int, so an entry without a timeout reads back as 0.
    private int timeout;
}
