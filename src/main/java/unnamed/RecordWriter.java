package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public final class RecordWriter
{

    public RecordWriter(String s)
        throws Exception
    {
        saved = false;
        byteStream = new ByteArrayOutputStream();
        output = new DataOutputStream(byteStream);
        store = RecordStore.openRecordStore(s, true);
    }

    public final void save()
        throws Exception
    {
        if(!saved)
        {
            byte abyte0[] = byteStream.toByteArray();
            if(store.getNumRecords() > 0)
                store.setRecord(1, abyte0, 0, abyte0.length);
            else
                store.addRecord(abyte0, 0, abyte0.length);
            saved = true;
        }
        store.closeRecordStore();
        output.close();
    }

    public final void writeBoolean(boolean flag)
        throws IOException
    {
        output.writeBoolean(flag);
    }

    public final void writeInt(int i)
        throws IOException
    {
        output.writeInt(i);
    }

    public final void writeShort(int i)
        throws IOException
    {
        output.writeShort(i);
    }

    public final void writeString(String s)
        throws IOException
    {
        output.writeUTF(s);
    }

    public ByteArrayOutputStream byteStream;
    public DataOutputStream output;
    public RecordStore store;
    public boolean saved;
}
