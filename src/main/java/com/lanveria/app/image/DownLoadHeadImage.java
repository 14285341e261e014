/*
 * Adds nothing to DownLoadImage; it only passes strDicName to the parent constructor.
 */
package com.lanveria.app.image;

/**
 * 下载头像: 与DownLoadImage.doDownLoadPic相同(参数Name, Url), 结果回给strDicName
 */
public class DownLoadHeadImage extends DownLoadImage {

	public DownLoadHeadImage(final String strDicName) {
		super(strDicName);
	}
}
