/*
 * Runnable that performs an unsigned MediaStore write on the executor, so no timestamp is
 * appended. Any exception is printed and not passed on.
 */
package com.calvoria.ad.util;

final class UnsignedWriteTask implements Runnable {
    private String dir;
    private String name;
    private String text; // 数据
    private DownloadStore.ByteTransform transform; // 数据转换

    UnsignedWriteTask(String dir, String name, String text, DownloadStore.ByteTransform transform) {
        super();
        this.dir = dir;
        this.name = name;
        this.text = text;
        this.transform = transform;
    }

    @Override
    public final void run() {
        try {
            DownloadStore.writeMediaStoreText(dir, name, text, transform, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
