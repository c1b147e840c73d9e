/*
 * Wraps a FileOutputStream as an OutputStream whose close does nothing, so closing the adapter
 * leaves the file stream open for its owner. Writes and flush pass straight through to the wrapped
 * stream.
 */
package datastore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import runtime.NullChecks;

public final class FileOutputAdapter extends OutputStream {
    public final FileOutputStream stream;

    public FileOutputAdapter(FileOutputStream fileOutputStream) {
        this.stream = fileOutputStream;
    }

    /**
     * Deliberately empty; whoever created the FileOutputStream remains responsible for closing it.
     */
    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
    }

    @Override // java.io.OutputStream, java.io.Flushable
    public final void flush() throws IOException {
        this.stream.flush();
    }

    @Override // java.io.OutputStream
    public final void write(int i) throws IOException {
        this.stream.write(i);
    }

    @Override // java.io.OutputStream
    public final void write(byte[] data) throws IOException {
        NullChecks.checkParameter(data, "b");
        this.stream.write(data);
    }

    @Override // java.io.OutputStream
    public final void write(byte[] bytes, int offset, int length) {
        // This overload declares no IOException, so any checked exception from the file stream is
        // rethrown through sneakyThrow unchanged instead of being wrapped.
        try {
            NullChecks.checkParameter(bytes, "bytes");
            this.stream.write(bytes, offset, length);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
