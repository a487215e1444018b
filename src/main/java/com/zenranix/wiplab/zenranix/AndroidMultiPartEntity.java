/*
 * Counts every byte written by the multipart body and reports the running total to a
 * ProgressListener. Parts are built as in any MultipartEntity. Only writeTo changes: it hands the
 * parent class a CountingOutputStream wrapped around the real stream.
 */
package com.zenranix.wiplab.zenranix;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart entity that reports, while it is written, how many bytes have gone out so far.
 */
public class AndroidMultiPartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public AndroidMultiPartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    public interface ProgressListener {
        void transferred(long num);
    }

    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;

        public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // The listener is called only after the underlying write returns. If the write throws,
            // the total is not advanced.
            out.write(b, off, len);
            // The listener receives the cumulative total, not the size of this chunk. Writing 4096
            // and then 1000 bytes reports 4096 and then 5096.
            this.transferred += len;
            this.listener.transferred(this.transferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred);
        }
    }
}
