/*
 * Wraps a list of TicketMetaData so it can be stored as one text field: the nested Serializer
 * claims only this exact class and turns the whole list to and from JSON with the shared Gson
 * instance from Api.
 */
package com.briterio.dataconnector.ticket

import co.selrania.android.orm.serializer.core.SerializableTextFieldType

import com.briterio.base.model.api.Api

class TicketMetaDataList(val items: List<TicketMetaData>) {

    class Serializer : SerializableTextFieldType<TicketMetaDataList>() {

        override fun canSerialize(clazz: Class<*>?): Boolean {
            return TicketMetaDataList::class.java == clazz
        }

        override fun serialize(obj: Any?): String? {
            return Api.getGson().toJson(obj as? TicketMetaDataList)
        }

        override fun deserialize(value: String?): TicketMetaDataList? {
            return Api.getGson().fromJson(value, TicketMetaDataList::class.java)
        }
    }
}
