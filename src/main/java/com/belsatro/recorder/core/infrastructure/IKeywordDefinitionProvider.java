package com.belsatro.recorder.core.infrastructure;

import com.belsatro.recorder.core.constant.KeywordPlatform;
import com.belsatro.recorder.core.domain.model.IKeywordDefinition;

import java.util.List;

public interface IKeywordDefinitionProvider {
    /**
     * The keyword of the platform with this name and this many parameters.
     */
    IKeywordDefinition lookup(KeywordPlatform platform, String name, int argumentCount);

    List<IKeywordDefinition> getKeywordDefinitions(KeywordPlatform platform);

    /**
     * The custom keywords of the current project.
     */
    List<IKeywordDefinition> getCustomKeywordDefinitions();
}
