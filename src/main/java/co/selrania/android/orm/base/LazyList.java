package co.selrania.android.orm.base;

import androidx.annotation.NonNull;

import co.selrania.android.orm.collections.CursorCollection;
import co.selrania.android.orm.spec.OneToManySpec;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Objects of this class are used as a lazy collection container. The related entities are only
 * loaded when the list is accessed for the first time. After that it holds a reference to the
 * repository of the target entity as well as a {@link CursorCollection} that holds the loaded
 * {@link BaseEntity} objects.
 */
public class LazyList<E extends BaseEntity> extends Vector<E> {

  private BaseRepository<E> mRepository;
  private CursorCollection<E> mDataset;
  private BaseDatabaseManager mDatabaseManager;
  private OneToManySpec mSpec;
  private String mId;

  public LazyList(@NonNull BaseDatabaseManager databaseManager, @NonNull OneToManySpec oneToManySpec, @NonNull String id) {
    super();

    mDatabaseManager = databaseManager;
    mSpec = oneToManySpec;
    mId = id;
  }

  private void loadDataset() {
    if (mDataset != null) {
      return;
    }

    HashMap<String, String> conditions = new HashMap<>();
    // Matches rows whose mappedBy column equals the owner's id, e.g. a mappedBy of "parentId" with
    // id "7" gives parentId = "7".
    conditions.put(mSpec.mappedBy, mId);

    mRepository = (BaseRepository<E>) mDatabaseManager.getRepository(mSpec.targetEntity);
    mDataset = new CursorCollection<>(mRepository, mRepository.cursorFindBy(conditions));
  }

  /**
   * Returns a specific item in the list.
   *
   * @param i position of the element
   * @return the element in the list
   */
  public E get(int i) {
    loadDataset();
    // Reads from the cursor, not from the Vector's own storage, which only holds objects added
    // through this list.
    return mDataset.getItem(i);
  }

  /**
   * Returns the size of the list.
   *
   * @return the size of the list
   */
  public int size() {
    loadDataset();
    return mDataset.size();
  }

  /**
   * Returns whether the list has no rows.
   *
   * @return whether the list is empty
   */
  public boolean isEmpty() {
    return size() == 0;
  }

  /**
   * Returns an iterator over the rows of the cursor, as get and size see them.
   *
   * @return the iterator
   */
  public Iterator<E> iterator() {
    loadDataset();
    return mDataset.iterator();
  }

  /**
   * Returns whether the list contains the specified object.
   *
   * @param object the object to search for
   * @return whether the list contains the specified object
   */
  public boolean contains(Object object) {
    loadDataset();
    return mDataset.contains((E) object);
  }

  /**
   * Adds an object to the list
   */
  public synchronized boolean add(E object) {
    loadDataset();

    Field field;
    try {
      // getField finds public fields only, so the mappedBy field must be public on the added
      // entity's class.
      field = object.getClass().getField(mSpec.mappedBy);
      field.setAccessible(true);
      field.set(object, mId);
    } catch (NoSuchFieldException e) {
      return false;
    } catch (IllegalAccessException e) {
      return false;
    }

    mRepository.add(object);
    // Requery so size() and get(i) include the inserted row.
    mDataset.requery();

    return super.add(object);
  }

  /**
   * Removes an object from the list
   *
   * @param object object to remove
   * @return whether the object could be removed
   */
  public boolean remove(Object object) {
    loadDataset();
    // Deletes by id even when the object is not in the list; the Vector's result only reports
    // local storage.
    mRepository.deleteById(((E) object).getId());
    mDataset.requery();

    return super.remove(object);
  }

  /**
   * Removes an object from the list
   *
   * @param i index of the object to remove
   * @return the removed object
   */
  public synchronized E remove(int i) {
    // The index refers to the cursor's order, and remove(Object) already requeries once before the
    // requery below.
    E object = this.get(i);
    this.remove(object);
    mDataset.requery();

    return object;
  }
}
