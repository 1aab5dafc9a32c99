/*
 * Maps a RecordType to a new record handler on each call and returns it under the common
 * IRecord<ISystemRecord> type.
 */
package com.ixrenix.apaas.app.enceladus.service.location.record

import org.json.JSONException

object SystemRecordFactory {

    enum class RecordType {
        LOC_REC,
        FORMAT_LBS_REC,
    }

    interface IRecord<T> {
        fun addRecord(record: T)
        @Throws(JSONException::class)
        fun queryRecord(): List<T>
        fun deleteRecord(record: T)
    }

    /**
     * The cast is unchecked because generics are erased. Passing a record that does not match the
     * handler's own type fails only inside addRecord.
     */
    @Suppress("UNCHECKED_CAST")
    fun getRecordImpl(type: RecordType): IRecord<ISystemRecord> {
        return when (type) {
            RecordType.LOC_REC -> {
                PersistentRecordGenerator() as IRecord<ISystemRecord>
            }

            RecordType.FORMAT_LBS_REC -> {
                FormatLbsRecGenerator() as IRecord<ISystemRecord>
            }
        }
    }
}
