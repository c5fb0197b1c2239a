/*
 * Collects values in memory through a DataOutputStream. save then stores the whole buffer as a
 * single record in a store it creates if needed, and closes it. Every write must come before save.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public final class RecordWriter
{

    public RecordWriter(String storeName)
        throws Exception
    {
        saved = false;
        byteStream = new ByteArrayOutputStream();
        output = new DataOutputStream(byteStream);
        store = RecordStore.openRecordStore(storeName, true);
    }

    public final void save()
        throws Exception
    {
        // saved stops a second call from writing again, but the store and the stream are closed on
        // every call.
        if(!saved)
        {
            byte record[] = byteStream.toByteArray();
            // In a store that already has records, record 1 is overwritten; an empty store gets
            // the buffer as its first record, which takes ID 1.
            if(store.getNumRecords() > 0)
                store.setRecord(1, record, 0, record.length);
            else
                store.addRecord(record, 0, record.length);
            saved = true;
        }
        store.closeRecordStore();
        output.close();
    }

    public final void writeBoolean(boolean value)
        throws IOException
    {
        output.writeBoolean(value);
    }

    public final void writeInt(int value)
        throws IOException
    {
        output.writeInt(value);
    }

    public final void writeShort(int value)
        throws IOException
    {
        output.writeShort(value);
    }

    public final void writeString(String value)
        throws IOException
    {
        output.writeUTF(value);
    }

    public ByteArrayOutputStream byteStream;
    public DataOutputStream output;
    public RecordStore store;
    public boolean saved;
}
