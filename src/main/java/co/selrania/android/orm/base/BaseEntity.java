package co.selrania.android.orm.base;

import androidx.annotation.NonNull;

/**
 * All model classes must implement this interface. The implemented method should simply return the
 * ID field of the corresponding entity.
 */
public interface BaseEntity {

  /**
   * Returns the ID of the instance.
   *
   * @return the ID of the instance.
   */
  @NonNull
  String getId();

}
