/*
 * Stand-in for Firestore's Query: filters, ordering and a limit applied to the stored documents.
 * Without orderBy the results come in document id order, as Firestore gives them.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction {
        ASCENDING, DESCENDING
    }

    /**
     * One where clause: the sign of compare(stored, value) that it accepts.
     */
    private static class Filter {
        final String field;
        final Object value;
        final int min, max;

        Filter(String field, Object value, int min, int max) {
            this.field = field;
            this.value = value;
            this.min = min;
            this.max = max;
        }
    }

    final FirebaseFirestore db;
    final String name;
    private final List<Filter> filters = new ArrayList<>();
    private String orderField;
    private Direction direction = Direction.ASCENDING;
    private long limit = -1;

    Query(FirebaseFirestore db, String name) {
        this.db = db;
        this.name = name;
    }

    private Query copy() {
        Query query = new Query(db, name);
        query.filters.addAll(filters);
        query.orderField = orderField;
        query.direction = direction;
        query.limit = limit;
        return query;
    }

    private Query where(String field, Object value, int min, int max) {
        Query query = copy();
        query.filters.add(new Filter(field, value, min, max));
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, value, 0, 0);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(field, value, 0, 1);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return where(field, value, -1, 0);
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderField = field;
        query.direction = direction;
        return query;
    }

    public Query limit(long limit) {
        // Any value is taken here, with -1, the default, meaning no limit; Firestore's limit
        // throws for a value that is not positive.
        Query query = copy();
        query.limit = limit;
        return query;
    }

    public Task<QuerySnapshot> get() {
        return get(Source.DEFAULT);
    }

    /**
     * source is ignored and the task comes back already complete; Firestore reads cache or server
     * as source says and completes later.
     */
    public Task<QuerySnapshot> get(Source source) {
        List<DocumentSnapshot> result = new ArrayList<>();
        synchronized (db) {
            for (Map.Entry<String, Map<String, Object>> doc : db.documents(name).entrySet()) {
                if (matches(doc.getValue())) {
                    result.add(new DocumentSnapshot(doc.getKey(), doc.getValue()));
                }
            }
        }
        if (orderField != null) {
            final int sign = direction == Direction.ASCENDING ? 1 : -1;
            Collections.sort(result, new Comparator<DocumentSnapshot>() {
                @Override
                public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                    return sign * Query.compare(a.data.get(orderField), b.data.get(orderField));
                }
            });
        }
        if (limit >= 0 && result.size() > limit) {
            result = new ArrayList<>(result.subList(0, (int) limit));
        }
        return Tasks.forResult(new QuerySnapshot(result));
    }

    private boolean matches(Map<String, Object> data) {
        // As in Firestore, a document without the ordered field is left out.
        if (orderField != null && !data.containsKey(orderField)) {
            return false;
        }
        for (Filter filter : filters) {
            Object stored = data.get(filter.field);
            // A filter value of null never matches here, while Firestore's whereEqualTo with null
            // matches documents whose field holds null.
            if (stored == null || !comparable(stored, filter.value)) {
                return false;
            }
            int sign = Integer.signum(compare(stored, filter.value));
            if (sign < filter.min || sign > filter.max) {
                return false;
            }
        }
        return true;
    }

    /**
     * Values of different kinds never match a filter, as in Firestore.
     */
    private static boolean comparable(Object a, Object b) {
        return (a instanceof Number && b instanceof Number) || (a != null && b != null && a.getClass() == b.getClass());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return a.getClass().getName().compareTo(b.getClass().getName());
    }
}
