/*
 * Runnable that performs a signed MediaStore write off the caller's thread. Any exception is
 * printed and not passed on.
 */
package com.calvoria.ad.util;

final class SignedWriteTask implements Runnable {
    private String dir;
    private String name;
    private String text; // 数据
    private DownloadStore.ByteTransform transform; // 数据转换

    SignedWriteTask(String dir, String name, String text, DownloadStore.ByteTransform transform) {
        super();
        this.dir = dir;
        this.name = name;
        this.text = text;
        this.transform = transform;
    }

    @Override
    public final void run() {
        try {
            //使用MediaStore方式写入公共目录
            DownloadStore.writeMediaStoreText(dir, name, text, transform, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
