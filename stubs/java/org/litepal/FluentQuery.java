// Stands in for LitePal's org.litepal.FluentQuery: runs a where clause against a model's table.
package org.litepal;

import org.litepal.crud.LitePalSupport;

import java.util.List;

public class FluentQuery {

    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return LitePalSupport.findRows(modelClass, conditions);
    }
}
