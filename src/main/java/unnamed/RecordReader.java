/*
 * Opens an existing record store without creating it and reads its record 1 through a
 * DataInputStream. Values must be read in the same order and types that RecordWriter wrote them.
 * close releases both the store and the stream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public final class RecordReader
{

    public RecordReader(String storeName)
        throws Exception
    {
        store = RecordStore.openRecordStore(storeName, false);
        // Record IDs in a new store start at 1, which is the record RecordWriter adds or replaces.
        byte record[] = store.getRecord(1);
        byteStream = new ByteArrayInputStream(record);
        input = new DataInputStream(byteStream);
    }

    public final void close()
        throws Exception
    {
        store.closeRecordStore();
        input.close();
    }

    public final boolean readBoolean()
        throws IOException
    {
        return input.readBoolean();
    }

    public final int readInt()
        throws IOException
    {
        return input.readInt();
    }

    public final short readShort()
        throws IOException
    {
        return input.readShort();
    }

    public final String readString()
        throws IOException
    {
        return input.readUTF();
    }

    public ByteArrayInputStream byteStream;
    public DataInputStream input;
    public RecordStore store;
}
