/*
 * Records a reminder row that ties an artist id, a performance id and a child edition to a long
 * target_timestamp.
 */
package com.briterio.performers.model.database.entity;

import androidx.annotation.NonNull;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

import com.briterio.performers.model.database.repository.ReminderRepository;

@Entity(repositoryClass = ReminderRepository.class)
public class Reminder implements BaseEntity {

    /**
     * With generate = true the ORM assigns the key, so callers need not set id before inserting.
     */
    @Column
    @PrimaryKey(generate = true)
    public int id;

    @Override
    public @NonNull String getId() {
        return String.valueOf(this.id);
    }

    @Column
    public int artist_id;

    @Column
    public int performance_id;
    
    @Column
    public String child_edition;
    
    @Column
    public long target_timestamp;
}
