/*
 * Stores and reads a date string per key through the ApiMetadata repository that the database
 * provider base supplies. Reads return null when no row exists for the key, and writes go through
 * addOrUpdate, so a repeated key replaces its earlier date.
 */
package com.briterio.base.model.provider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.model.database.entity.ApiMetadata;
import com.briterio.base.model.database.repository.ApiMetadataRepository;

public class ApiMetadataDataProvider extends DBDataProvider {

    @NonNull
    private ApiMetadataRepository getApiMetadataRepository(){
        return getRepository(ApiMetadata.class);
    }

    @Nullable
    public String getModificationDate(@NonNull String key){
        ApiMetadata data = this.getApiMetadataRepository().findById(key);

        if(data!=null){
            return data.date;
        }

        return null;

    }

    /**
     * Builds a fresh entity each time instead of loading the row; addOrUpdate keyed on id replaces
     * any stored date.
     */
    public void setModificationDate(@NonNull String key, @NonNull String date){
        ApiMetadata data = new ApiMetadata();
        data.id = key;
        data.date = date;

        this.getApiMetadataRepository().addOrUpdate(data);
    }

    public void deleteAll(){
        this.getApiMetadataRepository().deleteAll();
    }

}
