/*
 * Defines a test entity for the ORM: an integer key the database generates, a band_id column, a
 * venue column and a band field loaded lazily through band_id, plus a repository that hands its
 * manager straight to BaseRepository.
 */
package co.selrania.android.orm;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.ManyToOne;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.BaseRepository;
import co.selrania.android.orm.base.LazyEntity;

/** Small test entity with a generated key and a lazy link to its band. */
@Entity(repositoryClass = Gig.Repository.class)
public class Gig implements BaseEntity {
    @PrimaryKey(generate = true) @Column public int id;
    @Column public String band_id;
    @Column public String venue;
    @ManyToOne(mappedBy = "band_id") public LazyEntity<Band> band;

    @Override
    public String getId() {
        // The int key is returned as text, so a Gig whose id still has its default 0 reports "0".
        return String.valueOf(id);
    }

    public static class Repository extends BaseRepository<Gig> {
        public Repository(BaseDatabaseManager manager) {
            super(manager);
        }
    }
}
