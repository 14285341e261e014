/*
 * Runs the head-image flow. doPickPhotoAction reads upload parameters, then doTakePhoto starts the
 * camera, which writes to a timestamped file under imagePath. doCropPhoto then starts a square
 * crop of that same file, and onSaveBitmap takes the returned data, saves it as a PNG, records its
 * path and passes it to UploadHeadImage.uploadPhoto. Any failure after a crop or save attempt is
 * sent to Lua as a null event. mCurrentPhotoFile and imagePath are instance state, so the camera
 * step and the crop step must run on the same instance, in that order. doPickPhotoFromGallery is
 * another image source, and it uses the same request code as the crop step.
 */
package com.lanveria.app.image;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera.CameraInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.lanveria.app.common.SDTools;
import com.lanveria.app.common.SharedPreferencesTools;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.cdd.id.R;
import com.lanveria.enginecdd.Game;
import com.lanveria.made.AppActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveHeadImage {
	public static final int	PHOTO_PICKED_WITH_DATA		= 1001;
	public static final int	HEAD_PICKED_WITH_DATA			= 1002;
	public static final int	CAMERA_PICKED_WITH_DATA		= 1003;
	/**
	 * Set by doTakePhoto and read by doCropPhoto; it is null before the first photo is taken.
	 */
	private File						mCurrentPhotoFile;

	/**
	 * Stays null with the no-argument constructor, and every method that launches or saves through
	 * it then fails.
	 */
	private Game					activity									= null;

	private String					strDicName								= null;
	/**
	 * Holds "<timestamp>.jpg" after doTakePhoto and an extension-less timestamp after
	 * onSaveBitmap.
	 */
	private String					imageName									= "headIcon03";
	/**
	 * url, mid and token are only forwarded to UploadHeadImage.uploadPhoto.
	 */
	private String					url												= "";
	private String					mid												= "";
	private String					token											= "";
	/**
	 * Used both as the camera output folder and as a string prefix for the saved path, so it needs
	 * a trailing separator for imagePath + name to land inside the folder.
	 */
	private String					imagePath									= "";
	/**
	 * Static, so it is shared by all instances; onSaveBitmap clears it before each save.
	 */
	private static boolean			savesucess	= false;
	/**
	 * Target longest edge, in pixels, used to pick the decode sample size.
	 */
	private static final int		MAXSIZE								= 384;

	public SaveHeadImage(){
		
	}

	public SaveHeadImage(Game act, final String strDicName) {
		activity = act;
		this.strDicName = strDicName;
	}

	/**
	 * json carries url, mid, token and imagePath. A parse error keeps the earlier values and still
	 * opens the camera.
	 */
	public void doPickPhotoAction(final String json) {
		// Nothing is launched when external storage is not writable.
		if (!SDTools.isExternalStorageWriteable()) {
			Toast.makeText(activity, R.string.sdIsExternalStorageWriteable, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject jsonResult = new JSONObject(json);
			url = jsonResult.getString("url");
			mid = jsonResult.getString("mid");
			token = jsonResult.getString("token");
			imagePath = jsonResult.getString("imagePath");
		} catch (JSONException e) {

		}
		doTakePhoto();
	}

	/**
	 * Opens a chooser for any image and asks for a 1:1 crop of 300x300, returned inline in the
	 * "data" extra; the result arrives under HEAD_PICKED_WITH_DATA, the same code as the crop
	 * step.
	 */
	public void doPickPhotoFromGallery(String imageNamePar) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300); // Photo size
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(Intent.createChooser(intent, "请选择头像"), HEAD_PICKED_WITH_DATA);
	}

	// 拍照获取图片
	public void doTakePhoto()
	{
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMddHHmmss"); // 格式化时间
			// The name is unique only to the second: two calls within the same second reuse the
			// same file name.
			imageName = simpleDateFormat.format(new Date()) + ".jpg"; // 使用当前时间戳拼接一个唯一的文件名
			File f = new File(imagePath);
			f.mkdirs();
			mCurrentPhotoFile = new File(f, imageName);// 这个作为实参传递进去，则根据此路径和文件名生成一个新的文件
			Intent i = getTakePickIntent(mCurrentPhotoFile);
			// Launched through the static AppActivity.mActivity rather than the activity field;
			// only a missing camera app is caught.
			AppActivity.mActivity.startActivityForResult(i, CAMERA_PICKED_WITH_DATA);// 采用ForResult打开
		} catch (ActivityNotFoundException e) {
			Toast.makeText(AppActivity.mActivity, "存储照片失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * EXTRA_OUTPUT makes the camera write the full image to f instead of returning a thumbnail;
	 * the other extras are not part of the standard capture contract, so a camera app may ignore
	 * them.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));  // set the image file name

		intent.putExtra("camerasensortype", 2); // 调用前置摄像头
		intent.putExtra("android.intent.extras.CAMERA_FACING", CameraInfo.CAMERA_FACING_FRONT); 

		intent.putExtra("autofocus", true); // 自动对焦
		intent.putExtra("fullScreen", true); // 全屏
		intent.putExtra("showActionIcons", false);
		intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  // set "landscape" orientation
		return intent;
	}

	/**
	 * The intent is not used. It crops the file at mCurrentPhotoFile, so doTakePhoto must have run
	 * on this instance first. When the crop can't start, Lua gets a null result.
	 */
	public void doCropPhoto(final Intent data) {
		try {
			Intent i = getCropImageIntent(Uri.fromFile(mCurrentPhotoFile));
			activity.startActivityForResult(i, HEAD_PICKED_WITH_DATA);
		} catch (Exception e) {
			activity.runOnLuaThread(new Runnable() {

				public void run() {
					HandlerManager.getHandlerManager().luaCallEvent(strDicName, null);
				}
			});
		}
	}

	/**
	 * return-data asks the crop app to put the cropped 300x300 bitmap in the "data" extra, which
	 * onSaveBitmap reads first.
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");  // crop the image, then set the aspect ratio and size
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true); // return image data
		intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  // set "landscape" orientation
		return intent;
	}

	/**
	 * A null intent only shows a toast, and no Lua event is sent. Otherwise the inline "data"
	 * bitmap is used, or else the data Uri is resolved to a file and decoded at reduced size.
	 */
	public void onSaveBitmap(Intent data) {
		if (data == null) {
			Toast.makeText(Game.mActivity, R.string.cannot_get_data, Toast.LENGTH_LONG).show();
		} else {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMddHHmmss");
			imageName = simpleDateFormat.format(new Date()); 
			savesucess = false;
			Bitmap bm = data.getParcelableExtra("data");
			if (bm != null) {
				savesucess = SDTools.saveBitmap(activity, imagePath, imageName, bm);
				bm.recycle();
				bm = null;
			} else {
				Uri uri = data.getData();
				if (null != uri) {
					String photoPath = getPath(uri);
					if (null == photoPath) {
						// Decoding still runs with a null path; a file is saved only if a bitmap
						// comes back.
						savesucess = false;
					}
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(photoPath, opt);
					// 获取缩放比例
					int size = opt.outHeight > opt.outWidth ? opt.outHeight : opt.outWidth;
					// Integer division: a 3000x4000 photo gives 4000/384 = 10, which the decoder
					// rounds down to 8, giving a 4000-pixel edge of 500. Any edge below 384 gives
					// 0, which is treated as 1, so the image is decoded at full size.
					opt.inSampleSize = size / MAXSIZE;
					opt.inJustDecodeBounds = false;
					bm = BitmapFactory.decodeFile(photoPath, opt);
					if (bm != null) {
						savesucess = SDTools.saveBitmap(activity, imagePath, imageName, bm);
						bm.recycle();
						bm = null;
					}
				}
			}
			// Earlier stored names are cleared so that only this file is recorded. bm is already
			// null here, so the upload gets the image only through filepath.
			if (savesucess) {
				SharedPreferencesTools.deleteLastestImageNames(activity);
				SharedPreferencesTools.saveLastestImageName2Local(activity, imagePath + imageName + ".png");
				String filepath = imagePath + imageName + ".png";
				UploadHeadImage.uploadPhoto(activity, bm, filepath, mid, token, strDicName, imageName + ".png", url);
			} else {
				// Any failure to save reaches Lua as a null payload on its event.
				activity.runOnLuaThread(new Runnable() {

					public void run() {
						HandlerManager.getHandlerManager().luaCallEvent(strDicName, null);
					}
				});

			}
		}
	}

	private String getPath(Uri uri) {
		// 首先尝试从ContentResolver中读取这个Uri的信息，如果这个Uri是从ContentProvider
		// 中得来的，那么就可以获取到相应的图片和路径
		String photoPath = null;
		if (null != uri) {
			Cursor cursor = null;
			try {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				cursor = activity.getContentResolver().query(uri, filePathColumn, null, null, null);
				if (null == cursor) {
					photoPath = uri.toString();
					photoPath = photoPath.replace("file://", "");
				} else {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					photoPath = cursor.getString(column_index);
				}
			} catch (SecurityException e) {
				// do nothing
			} catch (IllegalArgumentException e) {
				// do nothing
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return photoPath;
	}
}
