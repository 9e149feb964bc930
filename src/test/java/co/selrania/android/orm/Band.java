/*
 * Entity used by the repository tests: a band with typed columns, two one-to-many gig lists and
 * hook counters. The repository class named in the annotation is the type the database manager
 * returns for Band, which lets the tests cast to Band.Repository.
 */
package co.selrania.android.orm;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.OneToMany;
import co.selrania.android.orm.annotation.PostLoad;
import co.selrania.android.orm.annotation.PrePersist;
import co.selrania.android.orm.annotation.PreUpdate;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.BaseRepository;
import co.selrania.android.orm.type.ISO8601Date;
import co.selrania.android.orm.type.ImageSet;

import java.util.List;

/** Small test entity: a band with typed columns, lifecycle hooks and its gigs. */
@Entity(repositoryClass = Band.Repository.class)
public class Band implements BaseEntity {
    @PrimaryKey @Column public String id;
    @Column public String name;
    @Column public int rank;
    @Column public boolean active;
    @Column public Long fans;
    @Column public float rating;
    @Column public ImageSet image;
    @Column public ISO8601Date founded;
    /**
     * These are the gigs whose band_id column holds this band's id. lazyGigs reaches the same rows
     * through a lazily loaded list.
     */
    @OneToMany(mappedBy = "band_id") public List<Gig> gigs;
    @OneToMany(mappedBy = "band_id", lazy = true) public List<Gig> lazyGigs;
    /**
     * These are not columns. They are counters that the lifecycle hooks raise, so the tests can
     * see how often each hook ran.
     */
    public int persisted, updated, loaded;

    public Band() {
    }

    public Band(String id, String name, int rank, boolean active) {
        this.id = id;
        this.name = name;
        this.rank = rank;
        this.active = active;
    }

    @Override
    public String getId() {
        return id;
    }

    @PrePersist void onPersist() { persisted++; }

    @PreUpdate void onUpdate() { updated++; }

    @PostLoad void onLoad() { loaded++; }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Adds nothing of its own; it gives the entity annotation a concrete repository type to name.
     */
    public static class Repository extends BaseRepository<Band> {
        public Repository(BaseDatabaseManager manager) {
            super(manager);
        }
    }
}
