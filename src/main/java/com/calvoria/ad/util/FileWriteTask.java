/*
 * Runs on the executor and overwrites a file that the caller has already created with the
 * transformed UTF-8 bytes of the text. It then sets the file's modification time to the moment the
 * write began. It takes the same DownloadStore class lock as writeMediaStoreText, so writes in
 * this process do not overlap.
 */
package com.calvoria.ad.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

final class FileWriteTask implements Runnable {
    private File file;
    private String text;
    private DownloadStore.ByteTransform transform;

    FileWriteTask(final File file, final String text, final DownloadStore.ByteTransform byteTransform) {
        super();
        this.file = file;
        this.text = text;
        this.transform = byteTransform;
    }

    @Override
    public final void run() {
        // A missing file means the caller's createNewFile failed, and the task does nothing.
        if (file.exists()) {
            synchronized (DownloadStore.class) {
                // Taken before the write, in milliseconds, and applied in the finally block.
                long time = System.currentTimeMillis();
                FileChannel channel = null;
                OutputStream outputStream = null;
                try {
                    // false truncates, so old content longer than the new text does not remain.
                    outputStream = new FileOutputStream(file, false);
                    channel = ((FileOutputStream) outputStream).getChannel();
                    byte[] bytes = text.getBytes("utf-8");
                    if (transform != null) {
                        transform.onWrite(bytes, 0, bytes.length);
                    }
                    // Wrapping and then putting the same array copies it onto itself and moves the
                    // position to the end. The flip then sets position 0 and limit to the array
                    // length, so every byte gets written.
                    ByteBuffer buffer = ByteBuffer.wrap(bytes);
                    buffer.put(bytes);
                    ((Buffer) buffer).flip();
                    // A channel write may write fewer bytes than remain, so it repeats until the
                    // buffer is drained.
                    while (buffer.hasRemaining()) {
                        channel.write(buffer);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when the write failed, so the time is set either way.
                    file.setLastModified(time);
                    DownloadStore.closeQuietly(outputStream);
                    DownloadStore.closeQuietly(channel);
                }
            }
        }
    }
}
