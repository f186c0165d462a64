/*
 * Wraps the Apache multipart entity so that every byte it writes passes through a counting stream,
 * which reports the running total to a listener as the body is sent. The three constructors match
 * the parent's and only add the listener. writeTo creates a new counting wrapper on each call, so
 * each write of the entity counts from zero.
 */
package br.com.ixbevik.mobitrainer.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

@SuppressWarnings("ALL")
public class AndroidMultiPartEntity extends MultipartEntity {
    private final static String TAG = "AndroidMultiPartEntity";

    private final ProgressListener listener;

    public AndroidMultiPartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public AndroidMultiPartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public AndroidMultiPartEntity(final HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outputStream) throws IOException {
        // A new wrapper is made on each call, so the count restarts at zero on every write. The
        // listener must be non-null, because both write paths call it unconditionally.
        super.writeTo(new CountingOutputStream(outputStream, listener));
    }

    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener progListener;
        /**
         * Running byte total shared by both write paths; it is a long so bodies larger than an int
         * can count do not overflow.
         */
        private long transferred;

        public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.progListener = listener;
            this.transferred = 0;
        }

        /**
         * Forwards the whole chunk straight to the wrapped stream instead of using
         * FilterOutputStream's default, which writes byte by byte. The listener gets the
         * cumulative total, so chunks of 4096 and 100 bytes report 4096 and then 4196.
         */
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            this.transferred += len;
            this.progListener.transferred(this.transferred);
        }

        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.progListener.transferred(this.transferred);
        }
    }

    /**
     * Called synchronously inside each write, on the thread doing the writing.
     */
    public interface ProgressListener {
        void transferred(long bytes);
    }

}
