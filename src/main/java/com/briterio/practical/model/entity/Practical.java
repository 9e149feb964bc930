/*
 * Holds one ORM-mapped practical page that is stored through PracticalRepository. Pages form a
 * tree through parent_id, and ORPHAN (-1) marks a root entry. modified_at, published and
 * deleted_at carry no @Column, and the sync code reads them to decide between storing and deleting
 * an entry.
 */
package com.briterio.practical.model.entity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

import com.briterio.edition.model.database.entity.ItemLink;
import com.briterio.practical.model.repository.PracticalRepository;

@Entity(repositoryClass = PracticalRepository.class)
public class Practical implements BaseEntity {
	
	@PrimaryKey
	@Column
	public int id;
	
	@Column
	@Nullable
	public String title;
	
	@Column
	@Nullable
	public ItemLink link;
	
	@Column
	@Nullable
	public String body;
	
	@Column
	public int priority;
	
	/**
	 * Defaulting to ORPHAN makes an entry whose parent is never set a top-level page.
	 */
	@Column
	public int parent_id = ORPHAN;

	@Column
	public boolean is_default_info = false;
	
	@SuppressWarnings("unused")
	public String modified_at = "";
	
	@SuppressWarnings("unused")
	public boolean published = true;
	
	@SuppressWarnings("unused")
	public String deleted_at;
	
	@Override
	@NonNull
	public String getId() {
		// The ORM keys entries by this string form, so find("42") matches id 42.
		return String.valueOf(id);
	}

	public static final int ORPHAN = -1;
	
}
