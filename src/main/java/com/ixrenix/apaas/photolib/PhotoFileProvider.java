package com.ixrenix.apaas.photolib;

import androidx.core.content.FileProvider;

/**
 * 自定义FileProvider
 */
public class PhotoFileProvider extends FileProvider {
}
