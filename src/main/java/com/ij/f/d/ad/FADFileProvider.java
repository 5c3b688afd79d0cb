package com.ij.f.d.ad;

import android.support.v4.content.FileProvider;

/**
 * Shares downloaded APKs with the installer; its own class so that it does not clash with a host
 * app's FileProvider.
 */
public class FADFileProvider extends FileProvider {
}
