package com.belsatro.recorder.core.infrastructure;

import com.belsatro.recorder.core.constant.KeywordPlatform;
import com.belsatro.recorder.core.domain.model.IKeywordDefinition;

import java.util.List;

public class KeywordDefinitionProvider implements IKeywordDefinitionProvider {

    @Override
    public IKeywordDefinition lookup(KeywordPlatform platform, String name, int argumentCount) {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public List<IKeywordDefinition> getKeywordDefinitions(KeywordPlatform platform) {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public List<IKeywordDefinition> getCustomKeywordDefinitions() {
        throw new UnsupportedOperationException("TODO");
    }
}
