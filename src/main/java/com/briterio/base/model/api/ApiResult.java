/*
 * Envelope that Gson fills from a list endpoint; PagedCall reads data and asks hasNextPage whether
 * to request another page.
 */
package com.briterio.base.model.api;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * One page of a list endpoint:
 * {"data": [...], "pagination": {"current_page": 1, "per_page": 50, "total": 120, "total_pages": 3}}
 */
public class ApiResult<T> {

    @Nullable
    public List<T> data;

    @Nullable
    public Pagination pagination;

    public static class Pagination {
        public int current_page;
        public int per_page;
        public int total;
        public int total_pages;
    }

    /**
     * Without pagination info a further page is asked for until one comes back empty.
     */
    public boolean hasNextPage(int page) {
        // With total_pages 3, pages 1 and 2 give true and page 3 gives false; total_pages 0 gives
        // false at once.
        return pagination == null || page < pagination.total_pages;
    }
}
