// Stand-in for LitePal's org.litepal.crud.ClusterQuery: the where/order chain of DataSupport.where(..).
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {
    private final String where;
    private final String[] whereArgs;
    private String orderBy;

    ClusterQuery(String where, String[] whereArgs) {
        this.where = where;
        this.whereArgs = whereArgs;
    }

    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, where, whereArgs, orderBy, null);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = DataSupport.query(modelClass, where, whereArgs, orderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }
}
