package co.selrania.android.orm.query;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.query.filter.IFilter;
import co.selrania.android.orm.util.OrderBy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Assembles SQL text with "?" placeholders, plus a matching argument array, from the parts that
 * were set. Unset (null) parts are left out of the statement.
 */
@SuppressWarnings({"ConstantConditions", "WeakerAccess"})
public class QueryBuilder {

    // The name is put into the SQL as is, without quoting.
    @NonNull
    private String tableName = "";
    @Nullable
    private IFilter mWhereFilter;
    @Nullable
    private OrderBy[] mOrderBys;
    @Nullable
    private Integer mLimit;
    @Nullable
    private GroupBy mGroupBy;
    @Nullable
    private UpdateValue[] mUpdateValues;
    @NonNull
    private QueryType mQueryType = QueryType.SELECT;

    public enum QueryType {
        SELECT, DELETE, UPDATE, COUNT
    }

    /**
     * Get query type
     *
     * @return query type
     */
    @NonNull
    public QueryType getQueryType() {
        return mQueryType;
    }

    /**
     * Table where the primary fetch over * of Entity
     *
     * @param tableName name to query
     * @return QueryBuilder
     */
    public QueryBuilder setTable(@NonNull String tableName) {
        this.tableName = tableName;
        return this;
    }

    /**
     * Provide the filter object
     *
     * @param iFilter filter to set
     * @return QueryBuilder
     */
    public QueryBuilder setWhereFilter(@Nullable IFilter iFilter) {
        mWhereFilter = iFilter;
        return this;
    }

    /**
     * Orderings for queries
     *
     * @param orderBies OrderBy collection
     * @return QueryBuilder
     */
    public QueryBuilder setOrderBy(@Nullable OrderBy... orderBies) {
        mOrderBys = orderBies;
        return this;
    }

    /**
     * Orderings for queries
     * Same as setOrderBy with other name
     *
     * @param orderBies OrderBy collection
     * @return QueryBuilder
     * @deprecated Use setOrderBy instead (Same method but with correct name)
     */
    @Deprecated
    public QueryBuilder setOrderBys(@Nullable OrderBy... orderBies) {
        mOrderBys = orderBies;
        return this;
    }

    /**
     * Limit fetched results
     *
     * @param limit Result row limit
     * @return QueryBuilder
     */
    public QueryBuilder setLimit(@Nullable Integer limit) {
        // A null limit drops the LIMIT clause.
        mLimit = limit;
        return this;
    }

    /**
     * GroupBy handling for query
     *
     * @param groupBy GroupBy specification
     * @return QueryBuilder
     */
    public QueryBuilder setGroupBy(@Nullable GroupBy groupBy) {
        mGroupBy = groupBy;
        return this;
    }

    /**
     * Set query type
     *
     * @param queryType query type (SELECT, DELETE, UPDATE, COUNT)
     * @return QueryBuilder
     */
    public QueryBuilder setQueryType(@NonNull QueryType queryType) {
        mQueryType = queryType;
        return this;
    }

    /**
     * Set values to update
     *
     * @param updateValue update value
     * @return QueryBuilder
     */
    public QueryBuilder setUpdateValues(@Nullable UpdateValue... updateValue) {
        mUpdateValues = updateValue;
        return this;
    }

    /**
     * Generate sql string
     *
     * @return Sql string
     */
    @NonNull
    public String generateCountSql() {
        // Same shape as SELECT but with the COUNT(*) prefix. With GROUP BY set, this gives one
        // count row per group.
        return this.generateQueryPart(QueryType.COUNT) +
                " FROM " +
                this.tableName +
                ((mWhereFilter != null) ? " WHERE " + mWhereFilter.getSelectionString() : "") +
                ((mGroupBy != null) ? " GROUP BY " + mGroupBy.toString() : "") +
                ((mOrderBys != null) ? " ORDER BY " + this.generateOrderByString(mOrderBys) : "") +
                ((mLimit != null) ? " LIMIT " + mLimit : "");
    }

    /**
     * Generate sql string
     *
     * @return Sql string
     */
    @NonNull
    public String generateSql() {
        // Unset options never change the type; the result depends only on the type last set.
        switch (mQueryType) {
            case SELECT:
                return this.generateSelectSql();
            case DELETE:
                return this.generateDeleteSql();
            case UPDATE:
                return this.generateUpdateSql();
            case COUNT:
                return this.generateCountSql();
        }
        return "";
    }

    /**
     * Generate sql string
     *
     * @return Sql string
     */
    @NonNull
    public String generateSelectSql() {
        return this.generateQueryPart(mQueryType) +
                " FROM " +
                this.tableName +
                ((mWhereFilter != null) ? " WHERE " + mWhereFilter.getSelectionString() : "") +
                ((mGroupBy != null) ? " GROUP BY " + mGroupBy.toString() : "") +
                ((mOrderBys != null) ? " ORDER BY " + this.generateOrderByString(mOrderBys) : "") +
                ((mLimit != null) ? " LIMIT " + mLimit : "");
    }

    /**
     * Generate sql delete string
     *
     * @return Sql string
     */
    @NonNull
    public String generateDeleteSql() {
        // Without a filter this produces "DELETE FROM table", which affects every row.
        return this.generateQueryPart(mQueryType) +
                " FROM " +
                this.tableName +
                (mWhereFilter != null ? " WHERE " + mWhereFilter.getSelectionString() : "");
    }

    /**
     * Generate sql update string
     *
     * @return Sql string
     */
    @NonNull
    public String generateUpdateSql() {
        // For example, UPDATE with values for a and b gives "UPDATE t SET a = ?,b = ? WHERE ...".
        return this.generateQueryPart(mQueryType) +
                " " + this.tableName +
                " SET " +
                this.generateUpdateValueString(mUpdateValues) +
                (mWhereFilter != null ? " WHERE " + mWhereFilter.getSelectionString() : "");
    }

    @NonNull
    private String generateUpdateValueString(@Nullable UpdateValue[] uVs) {
        String uValues = "";
        for (int i = 0; i < uVs.length; i++) {
            uValues += uVs[i].getColumnName() + " = ?";
            if (i < uVs.length - 1) {
                uValues += ",";
            }
        }
        return uValues;
    }

    /**
     * Generate arguments for preventing sql injections
     *
     * @return Arguments
     */
    @NonNull
    public String[] generateSelectionArgs() {
        //get selection args
        List<String> selectionArgs = new ArrayList<>();
        //handle UpdateValues
        if (mQueryType == QueryType.UPDATE && mUpdateValues != null) {
            for (UpdateValue updateValue : mUpdateValues) {
                selectionArgs.add(updateValue.getColumnValue());
            }
        }
        //handle WhereFilter
        if (mWhereFilter != null) {
            selectionArgs.addAll(Arrays.asList(getFilterArgs(mWhereFilter)));
        }
        return selectionArgs.toArray(new String[0]);
    }

    @NonNull
    private String[] getFilterArgs(@NonNull IFilter iFilter) {
        String[] args;
        Object[] values = iFilter.getValues();
        // A filter that returns null values adds no arguments, the same as an empty array.
        if (values == null) {//catch Filter without values
            values = new String[0];
        }

        args = new String[values.length];
        for (int j = 0; j < values.length; j++) {
            // Each value is bound as its toString() text, so a null element throws.
            args[j] = values[j].toString();
        }
        return args;
    }

    // COUNT has no SQL keyword of its own, so it becomes "SELECT COUNT(*)".
    private String generateQueryPart(@NonNull QueryType queryType) {
        switch (queryType) {
            case SELECT:
                return queryType.name() + " *";
            case DELETE:
                return queryType.name();
            case UPDATE:
                return queryType.name();
            case COUNT:
                return "SELECT COUNT(*)";
            default:
                return queryType.name() + " *";
        }
    }

    private String generateOrderByString(@Nullable OrderBy[] orderBys) {
        StringBuilder sb = new StringBuilder();

        if (orderBys != null) {
            boolean setKomma = false;
            for (int i = 0; i < orderBys.length; i++) {
                // Null entries are skipped, and commas go only between the entries that remain.
                // For example, {x, null, y} gives "x, y".
                if (orderBys[i] != null) {
                    if (setKomma) {
                        sb.append(", ");
                    }
                    sb.append(orderBys[i].toString());
                    setKomma = true;
                }
            }
        }
        return sb.toString();
    }

}
