/*
 * Generic contract for saving, deleting, fetching by numeric id, listing and updating one entity
 * type.
 */
package de.telsalix.db.dao;

import java.util.List;

public interface Dao<T> {

    long save(T t);

    long delete(long id);

    T get(long id);

    List<T> getAll();

    int update(T t);
}
