package com.ixrenix.apaas.photolib.display;

import com.ixrenix.apaas.photolib.core.ImageUri;

/**
 * Stored statically on QuaroraPhotoService and cleared when the preview activity is destroyed.
 */
public interface OnPhotoEditListener {

	// 删除图片
	void onDelete(ImageUri image, int position);

}
